/*
 * Shows a full-screen modal popup for choosing a bead count between 1 and 150, using a seek bar
 * plus add and reduce buttons, and leaves the start, cancel and count-change reactions to
 * subclasses. Every path that changes the count goes through setBeadsCount, which clamps the value
 * and keeps the seek bar, the number label and the beadsCount field in step. The popup window is
 * only created in show, so dismiss does nothing until show has run.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class CalibrationSettingsPopup extends BasePopup {
    private String TAG = CalibrationSettingsPopup.class.getSimpleName();

    SeekBar beadsCountSeekBar;
    TextView pointsText;


    ImageView reduceButton;
    ImageView addButton;

    TextView cancelText;
    Button startCalibrationButton;

    /**
     * Starts at -1 until a count is set; pressing add from this state gives 0, which setBeadsCount
     * clamps to 1.
     */
    int beadsCount = -1;
    PopupWindow popup;

    public CalibrationSettingsPopup(Context context) {
        super(context);
        setContentLayout(R.layout.pop_symphony_controller_settings);
        initViews();
    }

    private void initViews() {
        beadsCountSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_beadsCount);
        pointsText = (TextView) getContentView().findViewById(R.id.tv_points);

        reduceButton = (ImageView) getContentView().findViewById(R.id.iv_reduce);
        addButton = (ImageView) getContentView().findViewById(R.id.iv_add);

        cancelText = (TextView) getContentView().findViewById(R.id.tv_cancel);

        startCalibrationButton = (Button) getContentView().findViewById(R.id.btn_startCalibration);
        addButton.setOnClickListener(v -> CalibrationSettingsPopup.this.increaseBeads(v));

        reduceButton.setOnClickListener(v -> CalibrationSettingsPopup.this.decreaseBeads(v));
        cancelText.setOnClickListener(v -> CalibrationSettingsPopup.this.onCancelClick(v));
        startCalibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartCalibration();
            }
        });
        // Dragging updates the field and label on each progress step but reports
        // onBeadsCountChanged only once, when the touch ends; the add and reduce buttons report on
        // every click.
        beadsCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBeadsCount(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onBeadsCountChanged(CalibrationSettingsPopup.this.beadsCount);
            }
        });
    }

    private void increaseBeads(View view) {
        setBeadsCount(++this.beadsCount);
        onBeadsCountChanged(this.beadsCount);
    }

    private void decreaseBeads(View view) {
        setBeadsCount(--this.beadsCount);
        onBeadsCountChanged(this.beadsCount);
    }

    /**
     * Closes the window before telling the subclass, so onCancelled runs with the popup already
     * gone.
     */
    private void onCancelClick(View view) {
        dismiss();
        onCancelled();
    }

    @Override
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void show(View anchor) {
        // A new window wraps the same content view on every call, filling the screen with a black
        // backdrop at alpha 200 of 255.
        popup = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public abstract void onStartCalibration();

    /**
     * Out-of-range input is clamped rather than rejected: 0 becomes 1 and 151 becomes 150. The
     * seek bar is moved to match, so callers that pass a count also reposition the slider.
     */
    public void setBeadsCount(int beadsCount) {
        if (beadsCount < 1) {
            beadsCount = 1;
        }
        if (beadsCount > 150) {
            beadsCount = 150;
        }
        this.beadsCount = beadsCount;
        beadsCountSeekBar.setProgress(beadsCount);
        pointsText.setText("" + beadsCount);
    }

    public abstract void onBeadsCountChanged(int beadsCount);

    public abstract void onCancelled();
}
