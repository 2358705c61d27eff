/*
 * Lets the user pick a warm/cold mix and a brightness, then gives the subclass two channel values
 * through onColorConfirmed. The temperature view reports a ratio, where 0 is all warm and 1 all
 * cold. Its listener splits the slider's brightness into warm and cold parts, updates the W/C
 * label and the preview colour, and keeps the ratio in colorRatio. On confirm, both parts are
 * worked out again from colorRatio and the current slider, so a brightness change made after the
 * mix was set still counts.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.CCTTemperatureView;

import util.ColorUtils;

public abstract class CctSelectorPopup extends BasePopup {

    private static final String TAG = "l0";
    private PopupWindow popupWindow;
    private CCTTemperatureView temperatureView;
    private BorderTextView previewColorView;
    private SeekBar lightSeekBar;
    private TextView lightValueText;
    private TextView temperatureValueText;
    /**
     * Cold share of the mix, from 0 to 1; 0.5 splits evenly until the temperature view first
     * reports a change.
     */
    private float colorRatio = 0.5f;

    public CctSelectorPopup(Context context) {
        super(context);
        setLayout(R.layout.pop_mode_seletor_cct);
        bindViews();
    }

    private void bindViews() {
        temperatureView = getContentView().findViewById(R.id.pop_mode_seletor_cct_colorTemperatureView1);
        previewColorView = getContentView().findViewById(R.id.pop_mode_seletor_cct_previewColor);
        lightSeekBar = getContentView().findViewById(R.id.pop_mode_seletor_cct_seekBarLight);
        lightValueText = getContentView().findViewById(R.id.pop_mode_seletor_cct_tvLightValue);
        temperatureValueText = getContentView().findViewById(R.id.pop_mode_seletor_cct_tvTemperatureValue);
        // Matches the even split that colorRatio starts with before any temperature change.
        temperatureValueText.setText("W:50% C:50%");
        TextView cancelButton = getContentView().findViewById(R.id.pop_mode_seletor_cct_btnCancel);
        TextView confirmButton = getContentView().findViewById(R.id.pop_mode_seletor_cct_btnConfirm);

        confirmButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);

        lightSeekBar.setOnSeekBarChangeListener(seekBarListener);

        temperatureView.setOnTemperatureListener(new CCTTemperatureView.TemperatureChangeListener() {
            @Override
            public void onTemperatureChanged(float ratio, boolean fromUser) {
                Log.i(TAG, "onProgressChanged: " + ratio);
                int w = 0, c = 0;
                int totalBrightness = lightSeekBar.getProgress();
                // The slider is read as a percentage, so progress 80 gives 0.8.
                float thisLightRatio = totalBrightness / 100f;
                if (thisLightRatio > 0) { // split the brightness between warm and cold by the ratio
                    // For example, progress 80 and ratio 0.25 give w = round(0.75 * 0.8 * 255) =
                    // 153 and c = round(0.25 * 0.8 * 255) = 51, so colorRatio = 51 / 204 = 0.25
                    // and the label reads W:60% C:20%.
                    w = Math.round((1 - ratio) * (thisLightRatio) * 255);
                    c = Math.round(ratio * (thisLightRatio) * 255);

                    colorRatio = 1f * c / (w + c);
                } else {
                    // At zero brightness both parts are 0, so the ratio is kept as given instead
                    // of being divided by w + c, which would be zero.
                    colorRatio = ratio;
                }
                temperatureValueText.setText("W:" + Math.round(w / 255f * 100) + "% C:" + Math.round(c / 255f * 100) + "%");
                // The preview colour is ColorUtils.toColor applied to the value ColorUtils.lerp
                // gives for colorRatio between 2800 and 6500.
                int color = ColorUtils.toColor((int) ColorUtils.lerp(0f, 1f, 2800, 6500, colorRatio));
                previewColorView.setBackgroundColor(color);
            }
        });
    }

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_cct_btnConfirm) {
                dismiss();
                // For example, progress 100 with the starting ratio 0.5 gives w and c of
                // round(127.5) = 128 each.
                float brightness = lightSeekBar.getProgress() / 100f;
                int w = Math.round((1 - colorRatio) * brightness * 255);
                int c = Math.round(colorRatio * brightness * 255);
                onColorConfirmed(w, c);
            } else if (v.getId() == R.id.pop_mode_seletor_cct_btnCancel) {
                dismiss();
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the brightness label changes here; the W/C label and the preview refresh only
            // when the temperature view reports a change.
            lightValueText.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Called after the popup is dismissed; each value stays within 0..255 as long as the slider
     * progress stays within 0..100.
     */
    public abstract void onColorConfirmed(int warmValue, int coldValue);

    @Override
    public void dismiss() {
        // Before show has built the window, dismiss does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View parent) {
        // A new full-screen, focusable window is built on each call, dimmed by the translucent
        // black background and centred on parent's window.
        popupWindow = new PopupWindow(getContentView(),
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
