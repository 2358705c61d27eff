/*
 * Lets the user fine-tune an RGB colour with three sliders and plus/minus buttons, starting from
 * the colour passed to the constructor. Live changes go to onColorChanged and the final values to
 * onColorConfirmed; cancel only closes the popup. Both listeners are instance fields, so they
 * exist before the constructor body calls bindViews to attach them. Changes made from code reach
 * the slider listener with fromUser false. That is why the button handler reports onColorChanged
 * itself, while the slider listener reports only drags.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class TrimBrightnessPopup extends BasePopup {

    View.OnClickListener trimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button moves one slider by one step; SeekBar clamps the new progress into its
            // range, so pressing plus at the maximum leaves the slider there.
            SeekBar seekBar = null;

            switch (view.getId()) {
                case R.id.pop_trim_brightness_btnAugmentB:
                    seekBar = blueSeekBar;
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentG:
                    seekBar = greenSeekBar;
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentR:
                    seekBar = redSeekBar;
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseB:
                    seekBar = blueSeekBar;
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseG:
                    seekBar = greenSeekBar;
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseR:
                    seekBar = redSeekBar;
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    break;
            }

            // setProgress from code reaches the slider listener with fromUser false, so the change
            // is reported here instead; it is sent even when the slider was already at its limit
            // and did not move.
            onColorChanged(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
        }
    };
    /**
     * Null until show runs, which is why both buttons check it.
     */
    PopupWindow popupWindow;
    TextView cancelButton;
    TextView confirmButton;
    private TextView blueValueText;
    private TextView greenValueText;
    private TextView redValueText;
    private SeekBar blueSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar redSeekBar;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Reused across calls but refilled from all three sliders each time, so every report
        // carries the current values.
        int red = 0;
        int green = 0;
        int blue = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only the moved slider's label is updated; the other two components are read back
            // from their bars.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarB:
                    blueValueText.setText(String.valueOf(progress));
                    red = redSeekBar.getProgress();
                    green = greenSeekBar.getProgress();
                    blue = progress;
                    break;
                case R.id.pop_trim_brightness_seekBarG:
                    greenValueText.setText(String.valueOf(progress));
                    green = progress;
                    red = redSeekBar.getProgress();
                    blue = blueSeekBar.getProgress();
                    break;
                case R.id.pop_trim_brightness_seekBarR:
                    redValueText.setText(String.valueOf(progress));
                    red = progress;
                    green = greenSeekBar.getProgress();
                    blue = blueSeekBar.getProgress();
                    break;
            }
            // Only drags are reported here; programmatic changes from the constructor and the
            // plus/minus buttons just update the label.
            if (fromUser) {
                onColorChanged(red, green, blue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public TrimBrightnessPopup(Context context, int color) {
        super(context);

        setLayout(R.layout.pop_trim_brightness);
        bindViews();
        // Color.red, green and blue each give 0..255; for example, 0xFF3366CC gives 51, 102 and
        // 204.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // These run after bindViews has attached the listener, so the labels get filled, but with
        // fromUser false no onColorChanged is sent during construction.
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
    }

    private void bindViews() {
        cancelButton = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_btnCancel);
        confirmButton = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_btnConfirm);
        ImageButton btnAugmentR = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR);
        ImageButton btnAugmentG = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG);
        ImageButton btnAugmentB = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB);
        ImageButton btnDecreaseR = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR);
        ImageButton btnDecreaseG = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG);
        ImageButton btnDecreaseB = (ImageButton) getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB);

        btnAugmentR.setOnClickListener(trimClickListener);
        btnAugmentG.setOnClickListener(trimClickListener);
        btnAugmentB.setOnClickListener(trimClickListener);
        btnDecreaseR.setOnClickListener(trimClickListener);
        btnDecreaseG.setOnClickListener(trimClickListener);
        btnDecreaseB.setOnClickListener(trimClickListener);

        redValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        greenValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        blueValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvB);
        redSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        greenSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        blueSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Cancel sends no callback, so values already sent through onColorChanged are not reverted
        // here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) popupWindow.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the window is dismissed, unlike in the other popups.
                onColorConfirmed(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
    }

    @Override
    public void show(View parent) {
        // A new full-screen, focusable window is built on each call, dimmed by the translucent
        // black background and centred on parent's window.
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public abstract void onColorConfirmed(int r, int g, int b);

    /**
     * Called with all three slider values after each drag or plus/minus press, possibly many times
     * before confirm or cancel.
     */
    public abstract void onColorChanged(int r, int g, int b);

}
