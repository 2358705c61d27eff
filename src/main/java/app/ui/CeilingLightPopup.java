/*
 * Full-screen dimmed popup with warm, cool and assist seek bars, each echoed live as a percentage
 * label, for picking three light levels. The mode passed to the constructor is stored before
 * bindViews, so mode 2 can hide the assist row. Nothing is reported while dragging. Confirm closes
 * the popup and passes all three levels as fractions through onLightConfirm, while Cancel only
 * closes it. setLevels preloads the bars and, through the listeners, their labels.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class CeilingLightPopup extends BasePopup {

    private TextView warmText;

    private SeekBar warmSeek;

    private TextView coolText;

    private SeekBar coolSeek;

    private TextView assistText;

    private SeekBar assistSeek;

    private LinearLayout assistLayout;

    /**
     * This default is replaced by the constructor argument before any view is bound; only the
     * value 2 changes behaviour.
     */
    private int mode = 1;


    public abstract void onLightConfirm(float warm, float cool, float assist);

    /**
     * Takes raw progress values, which the labels print directly and Confirm divides by 100. It
     * relies on bindViews having run, so it is usable only after construction.
     */
    public void setLevels(int warm, int cool, int assist) {
        warmSeek.setProgress(warm);
        coolSeek.setProgress(cool);
        assistSeek.setProgress(assist);
    }

    public CeilingLightPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        setContentView(R.layout.pop_ceiling_light_assist);
        bindViews();
    }

    private void bindViews() {
        warmText = (TextView) getContentView().findViewById(R.id.tv_warm);
        coolText = (TextView) getContentView().findViewById(R.id.tv_cool);
        assistText = (TextView) getContentView().findViewById(R.id.tv_assist);
        warmSeek = (SeekBar) getContentView().findViewById(R.id.sb_warm);
        coolSeek = (SeekBar) getContentView().findViewById(R.id.sb_cool);
        assistSeek = (SeekBar) getContentView().findViewById(R.id.sb_assist);
        assistLayout = (LinearLayout) getContentView().findViewById(R.id.ll_assist);

        getContentView().findViewById(R.id.pop_mode_seletor_function_btnConfirm).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_mode_seletor_function_btnCancel).setOnClickListener(clickListener);

        // In mode 2 the assist row is hidden, but the bar keeps its progress and Confirm still
        // reports it.
        if (mode == 2) {
            assistLayout.setVisibility(View.GONE);
            assistSeek.setVisibility(View.GONE);
        }

        warmSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown unscaled, so a progress of 40 reads 40%.
                warmText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        coolSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                coolText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        assistSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                assistText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_function_btnConfirm) {
                dismiss();
                // Each progress is divided by 100, so a progress of 75 becomes 0.75f. The popup is
                // dismissed before the subclass sees the values.
                onLightConfirm(
                        warmSeek.getProgress() / 100f,
                        coolSeek.getProgress() / 100f,
                        assistSeek.getProgress() / 100f
                );
            } else if (v.getId() == R.id.pop_mode_seletor_function_btnCancel) {
                dismiss();
            }
        }
    };


    /**
     * Set only by show and null until then, which makes dismiss a no-op on a popup that was never
     * shown.
     */
    private PopupWindow popupWindow;

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View relativeView) {
        // A fresh window is built on every show around the same content view, so the bars keep
        // their positions from the previous use.
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(relativeView, Gravity.CENTER, 0, 0);
    }
}
