/*
 * Lets the user set a length with a slider and plus/minus buttons, and previews the result through
 * a ColorfulViewModel held in the activity's view model store. Each slider change goes into the
 * view model. The dialog watches the model's gradient list to redraw the GradientSettingView, and
 * its static colour data to apply it on the activity. Callers construct the dialog and then call
 * setup before showing it, since setup sets the slider range and seeds the view model. Confirm
 * passes the model's current StaticColorful to the ConfirmListener, and dismiss detaches the
 * observers.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.R;
import com.welrerio.wifi.view.GradientSettingView;

import viewmodel.ColorfulViewModel;

import java.util.List;

public class LedBeadPreviewDialog extends AlertDialog {
    private static final String TAG = LedBeadPreviewDialog.class.getSimpleName();

    private GradientSettingView gradientView;
    private ImageView plusButton, reduceButton;
    private SeekBar lengthSeekBar;
    private TextView lengthText;
    private TextView minNumText, maxNumText;
    private Button cancelButton, confirmButton;

    private ConfirmListener listener;
    private int beadNum;
    private int maxLength;
    private StaticColorful staticColorful;
    private ColorfulViewModel viewModel;
    private AppCompatActivity owner;

    public LedBeadPreviewDialog(Context context) {
        super(context);
        initDialog(context);
    }

    /**
     * The context must be an AppCompatActivity for the store and lifecycle, and an ActivityCMDBase
     * for applyColorful. The observers follow the activity's lifecycle, not the dialog's, so
     * dismiss removes them (else each dialog opened again would send every change once more).
     */
    private void initViewModel(Context context) {
        owner = (AppCompatActivity) context;
        // ViewModelProvider returns the instance the store already holds, so later dialogs on the
        // same activity share one model and the values it keeps.
        viewModel = new ViewModelProvider(owner.getViewModelStore(), new ColorfulViewModel.Factory()).get(ColorfulViewModel.class);
        viewModel.gradientColorsLiveData.observe(owner, this::onGradientChanged);
        viewModel.staticColorfulLiveData.observe(owner, new Observer<StaticColorful>() {
            @Override
            public void onChanged(StaticColorful staticColorfulData) {
                if (staticColorfulData == null) {
                    return;
                }
                ((ActivityCMDBase) context).applyColorful(staticColorfulData, false);
            }
        });
    }

    private void initDialog(Context context) {
        // Inflated with no parent, so the size comes from window.setLayout below rather than from
        // a container.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ledbeadcopy_preview_dialog, null);
        bindViews(dialogView);
        // Runs after bindViews, but the slider listener that uses viewModel cannot fire until
        // setup changes the progress, and by then viewModel is set.
        initViewModel(context);
        setContentView(dialogView);
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // buttons, which both go through dismiss and so remove the observers.
        setCancelable(false);
        // create() builds the window now, so getWindow returns it and its layout can be set before
        // show.
        create();
        Window window = getWindow();
        if (window != null) {
            // Transparent, so the layout's own background shows in place of the default dialog
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(dialogView);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews(View view) {
        gradientView = view.findViewById(R.id.gradientSettingView);
        plusButton = view.findViewById(R.id.plus_btn);
        reduceButton = view.findViewById(R.id.reduce_btn);
        lengthSeekBar = view.findViewById(R.id.seekBar);
        lengthText = view.findViewById(R.id.tv_length);
        minNumText = view.findViewById(R.id.min_num_txt);
        maxNumText = view.findViewById(R.id.max_num_txt);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);

        gradientView.setGradientMode(false);

        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for drags and for setProgress from setup and from the plus/minus buttons
                // alike, so every length change reaches the view model.
                viewModel.setLength(progress);
                lengthText.setText(getContext().getString(R.string.length) + ":" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        plusButton.setOnClickListener((v) -> onPlusClick(v));
        reduceButton.setOnClickListener((v) -> onReduceClick(v));
        cancelButton.setOnClickListener((v) -> onCancelClick(v));
        confirmButton.setOnClickListener((v) -> onConfirmClick(v));
    }

    private void onGradientChanged(List<GradientSettingView.ColorItem> colors) {
        Log.i(TAG, "onChanged:");
        for (GradientSettingView.ColorItem colorItem : colors) {
            Log.i(TAG, "onChanged:" + colorItem.toString());
        }
        gradientView.setGradientColors(colors);
    }

    private void onPlusClick(View v) {
        int len = lengthSeekBar.getProgress() + 1;
        // Caps at maxLength; for example, with maxLength 60 and progress 60 the bar stays at 60,
        // and since the progress is unchanged no listener call follows.
        if (len > maxLength) {
            len = maxLength;
        }
        lengthSeekBar.setProgress(len);
    }

    private void onReduceClick(View v) {
        int len = lengthSeekBar.getProgress() - 1;
        // Floors at 0, the slider's minimum.
        if (len < 0) {
            len = 0;
        }
        lengthSeekBar.setProgress(len);
    }

    @Override
    public void dismiss() {
        // removeObservers drops every observer that owner holds on these two LiveData, including
        // any registered elsewhere with the same activity.
        super.dismiss();
        viewModel.gradientColorsLiveData.removeObservers(owner);
        viewModel.staticColorfulLiveData.removeObservers(owner);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // getValue still returns the last value after the observers are removed, so dismissing
        // first does not lose the result.
        dismiss();
        if (listener != null) {
            // This may be null if the view model holds no StaticColorful.
            listener.onConfirm(viewModel.staticColorfulLiveData.getValue());
        }
    }

    public void setup(int beadNum, int maxLength, StaticColorful staticColorful) {
        this.beadNum = beadNum;
        this.maxLength = maxLength;
        this.staticColorful = staticColorful;
        // Seeds the shared view model, whose observers then refresh the gradient view and apply
        // the colour on the activity.
        viewModel.setBeadNum(beadNum);
        viewModel.setMaxLength(maxLength);
        viewModel.setStaticColorful(staticColorful);
        maxNumText.setText("" + maxLength);
        // The max is set before the progress so the midpoint below is not clipped by an earlier,
        // smaller max.
        lengthSeekBar.setMax(maxLength);
        // setMin exists only from API 26; older SeekBars always start at 0, so the range is
        // 0..maxLength either way.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lengthSeekBar.setMin(0);
        }
        // Starts at half the range; for example, maxLength 61 gives 30, which also reaches the
        // view model through the slider listener.
        lengthSeekBar.setProgress(maxLength / 2);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(StaticColorful staticColorful);
    }
}
