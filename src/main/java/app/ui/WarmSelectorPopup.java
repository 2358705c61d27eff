/*
 * Lets the user set a single brightness on a wheel and returns it as a fraction through the
 * abstract onConfirm. setupViews starts the wheel at angle 180, and the wheel listener turns each
 * reported angle into a brightness. It tints a preview with yellow scaled by that brightness and
 * shows it as a percent. Confirm closes the popup and then sends the last brightness; cancel only
 * closes it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.wifi.R;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.HSVBrightnessWheel;

import util.ColorUtils;

public abstract class WarmSelectorPopup extends BasePopup {
    private HSVBrightnessWheel brightnessWheel;
    /**
     * Stays 1.0 until the wheel listener first reports an angle, so confirming before then sends
     * full brightness.
     */
    float brightness = 1.0f;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.pop_mode_seletor_warm_btnConfirm) {
                WarmSelectorPopup.this.dismiss();
                WarmSelectorPopup.this.onConfirm(WarmSelectorPopup.this.brightness);
            } else if (view.getId() == R.id.pop_mode_seletor_warm_btnCancel) {
                WarmSelectorPopup.this.dismiss();
            }
        }
    };
    BorderTextView previewText;
    private PopupWindow popupWindow;
    TextView valueText;

    public abstract void onConfirm(float brightness);

    public WarmSelectorPopup(Context context) {
        super(context);
        setLayout(R.layout.pop_mode_seletor_warm);
        setupViews();
    }

    private void setupViews() {
        this.brightnessWheel = (HSVBrightnessWheel) getContentView().findViewById(R.id.pop_mode_seletor_warm_hSVCoolColor);
        this.previewText = (BorderTextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_tvColorPrivew);
        this.valueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_tvLightValue);
        TextView tvCancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_btnCancel);
        ((TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_btnConfirm)).setOnClickListener(this.clickListener);
        tvCancel.setOnClickListener(this.clickListener);
        this.brightnessWheel.setAngle(180);
        this.brightnessWheel.setListener(new HSVBrightnessWheel.OnBrightnessChangeListener() {
            @Override
            public void onBrightnessChanged(int angle, boolean isConfirm) {
                float progress;
                // The angle folds around 180: 90 and 270 both give 0.5, 180 gives the peak of 1.0,
                // and 0 gives 0.
                if (angle > 180) {
                    progress = ((float) (180 - (angle - 180))) / 180.0f;
                } else {
                    progress = ((float) angle) / 180.0f;
                }
                WarmSelectorPopup.this.brightness = progress;
                // The preview is pure yellow scaled by the brightness fraction.
                int c = ColorUtils.applyBrightness(Color.rgb(255, 255, 0), progress);
                WarmSelectorPopup.this.previewText.setBackgroundColor(c);
                // The percent is truncated, not rounded: a brightness of 0.337 shows 33%.
                WarmSelectorPopup.this.valueText.setText(String.valueOf((int) (WarmSelectorPopup.this.brightness * 100.0f)) + "%");
            }
        });
    }

    @Override
    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void show(View view) {
        // Creates a new full-screen window on each call; dismiss closes the latest one and does
        // nothing before the first show.
        this.popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
