/*
 * Lets the user pick a colour on an HSV wheel or with numeric R, G and B bars and step buttons,
 * scale it with a brightness slider, and returns the result through onColorSelected. currentColor
 * holds the unscaled base colour, set by the wheel or by setColor. The brightness slider applies
 * ColorUtils.applyBrightness to that base for the RGB preview, for the bars and for the confirmed
 * result. When the user changes a bar or presses a step button, setColor runs, which moves the
 * wheel and derives the slider from the new colour. Programmatic bar moves only refresh the number
 * labels, which keeps the listeners from looping. Each show builds a new PopupWindow.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;
import com.welrerio.wifi.view.HSVColorWheel;
import com.welrerio.wifi.view.RGBView;

import util.ColorUtils;

/**
 * RGB 颜色选择弹窗。
 * 支持选择颜色与亮度。
 */
public abstract class ModeRgbPopup extends BasePopup {

    //region 成员字段
    PopupWindow popupWindow;
    HSVColorWheel colorWheel;
    RGBView rgbView;
    SeekBar lightSeekBar;
    TextView lightValueText;
    private TextView redText, greenText, blueText;
    private SeekBar rSeekBar, gSeekBar, bSeekBar;
    /**
     * False while the wheel is shown and true while the numeric panel is shown. Only
     * toggleColorPanel flips it.
     */
    boolean expanded = false;
    /**
     * -1 is opaque white as an Android colour int, so confirming before any pick scales white.
     */
    int currentColor = -1;
    /**
     * The light controls' visibility as asked for (constructor or setLightVisibility); the wheel
     * panel shows them again only so.
     */
    int lightVisibility = View.VISIBLE;
    //endregion

    //region 构造与初始化
    public ModeRgbPopup(Context context) {
        // Same as the two-argument form with the light controls shown.
        super(context);
        this.setContentLayout(R.layout.pop_mode_seletor_rgb);
        this.initViews(true);
    }

    public ModeRgbPopup(Context context, boolean lightVisible) {
        super(context);
        this.setContentLayout(R.layout.pop_mode_seletor_rgb);
        this.initViews(lightVisible);
    }
    //endregion

    //region 交互事件处理
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_mode_seletor_rgb_btnCancel: {
                    ModeRgbPopup.this.dismiss();
                    break;
                }
                case R.id.pop_mode_seletor_rgb_btnConfirm: {
                    dismiss();
                    // Scales the base currentColor, not the bars, by the slider fraction; for
                    // example, progress 50 gives 0.5f. Only the RGB channels are passed on, and
                    // alpha is dropped.
                    float brightness = lightSeekBar.getProgress() / 100.0f;
                    int color = ColorUtils.applyBrightness(currentColor, brightness);
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    onColorSelected(r, g, b);
                    break;
                }
                case R.id.pop_trim_brightness_btnAugmentB: {
                    // setProgress clamps to the bar's range, so stepping past either end leaves
                    // the value there. This programmatic change reaches the listener with fromUser
                    // false, which only updates the label, so setColor is called here to make the
                    // bars' values the new base and move the wheel and the slider.
                    bSeekBar.setProgress(bSeekBar.getProgress() + 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnAugmentG: {
                    gSeekBar.setProgress(gSeekBar.getProgress() + 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnAugmentR: {
                    rSeekBar.setProgress(rSeekBar.getProgress() + 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseB: {
                    bSeekBar.setProgress(bSeekBar.getProgress() - 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseG: {
                    gSeekBar.setProgress(gSeekBar.getProgress() - 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseR: {
                    rSeekBar.setProgress(rSeekBar.getProgress() - 1);
                    setColor(Color.rgb(rSeekBar.getProgress(), gSeekBar.getProgress(), bSeekBar.getProgress()));
                    break;
                }
            }

        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A user drag on the light slider rescales the unchanged base. Moving the slider back
            // therefore restores the earlier shade, and currentColor is never overwritten here.
            // The bars set below fire their listener with fromUser false, which updates only their
            // labels.
            if (fromUser && seekBar.getId() == R.id.pop_mode_seletor_rgb_seekBarLight) {
                float lightSliderValue = progress / 100.0f;
                int newColor = ColorUtils.applyBrightness(currentColor, lightSliderValue);
                lightValueText.setText(progress + "%");

                updateRgbView(newColor);
                setSeekBarsFromColor(newColor);
            }

            // Runs for every change, user or programmatic, so the number labels always match the
            // bars. The light slider's id matches no case.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarB: {
                    blueText.setText(String.valueOf(progress));
                    int r = rSeekBar.getProgress();
                    int g = gSeekBar.getProgress();
                    int b = progress;
                    if (fromUser) {
                        // Only user drags rebuild the colour. setColor sets the bars
                        // programmatically, and that call comes back here with fromUser false,
                        // which stops any recursion.
                        setColor(Color.rgb(r, g, b));
                    }
                    break;
                }
                case R.id.pop_trim_brightness_seekBarG: {
                    greenText.setText(String.valueOf(progress));
                    int r = rSeekBar.getProgress();
                    int g = progress;
                    int b = bSeekBar.getProgress();
                    if (fromUser) {
                        setColor(Color.rgb(r, g, b));
                    }
                    break;
                }
                case R.id.pop_trim_brightness_seekBarR: {
                    redText.setText(String.valueOf(progress));
                    int r = progress;
                    int g = gSeekBar.getProgress();
                    int b = bSeekBar.getProgress();
                    if (fromUser) {
                        setColor(Color.rgb(r, g, b));
                    }
                    break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Wires the six step buttons and the three bars to the shared listeners and stores the label
     * and bar fields that both listeners read.
     */
    private void bindBrightnessControls() {
        this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR).setOnClickListener(buttonClickListener);
        this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG).setOnClickListener(buttonClickListener);
        this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB).setOnClickListener(buttonClickListener);

        this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR).setOnClickListener(buttonClickListener);
        this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG).setOnClickListener(buttonClickListener);
        this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB).setOnClickListener(buttonClickListener);

        redText = this.getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        greenText = this.getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        blueText = this.getContentView().findViewById(R.id.pop_trim_brightness_tvB);

        rSeekBar = this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        gSeekBar = this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        bSeekBar = this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);
        rSeekBar.setOnSeekBarChangeListener(seekBarListener);
        gSeekBar.setOnSeekBarChangeListener(seekBarListener);
        bSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void initViews(boolean lightVisible) {
        this.colorWheel = (HSVColorWheel) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_hSVColorWheel1);
        this.rgbView = (RGBView) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_rGBView1);
        this.lightSeekBar = (SeekBar) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_seekBarLight);
        this.lightValueText = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLightValue);
        TextView lightLabel = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight);
        TextView cancelBtn = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView confirmBtn = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);
        confirmBtn.setOnClickListener(this.buttonClickListener);
        cancelBtn.setOnClickListener(this.buttonClickListener);
        lightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorWheel.setListener(new HSVColorWheel.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                // The wheel's colour becomes the unscaled base. The preview and the bars show it
                // scaled by the current slider fraction, and the slider itself is not changed.
                currentColor = color;
                float lightSliderValue = lightSeekBar.getProgress() / 100.0f;
                int newColor = ColorUtils.applyBrightness(color, lightSliderValue);

                updateRgbView(newColor);
                setSeekBarsFromColor(newColor);

            }
        });
        // Records GONE in lightVisibility as well, so leaving the numeric panel does not bring the
        // light controls back.
        if (!lightVisible) {
            lightVisibility = View.GONE;
            lightSeekBar.setVisibility(View.GONE);
            lightValueText.setVisibility(View.GONE);
            lightLabel.setVisibility(View.GONE);
        }

        LinearLayout colorValueLayout = (LinearLayout) this.getContentView().findViewById(R.id.ll_color_value);
        ImageView colorSet = (ImageView) this.getContentView().findViewById(R.id.color_set_switch);
        // The lambda holds the panel and label views found here, because they are not kept in
        // fields.
        colorSet.setOnClickListener(v -> toggleColorPanel(colorValueLayout, colorSet, lightLabel, v));

        // The RGB bar fields stay null until this runs, and both setSeekBarsFromColor and the step
        // buttons read them.
        bindBrightnessControls();
    }
    //endregion

    //region 交互事件处理
    public abstract void onColorSelected(int red, int green, int blue);

    //endregion

    //region 窗口展示
    @Override
    public void dismiss() {
        // popupWindow stays null until the first show, so an earlier dismiss does nothing.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

    }

    @Override
    public void show(View anchor) {
        // A new window is built on each show: full screen, 200 of 255 alpha backdrop, resize for
        // the soft keyboard, centred.
        this.popupWindow = new PopupWindow(this.getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
    //endregion

    //region 对外能力方法
    // 在色轮与 RGB 数值面板之间切换
    private void toggleColorPanel(LinearLayout layout, ImageView colorSet, TextView lightLabel, View v) {
        // INVISIBLE rather than GONE keeps space reserved for both the wheel and the panel, so
        // switching does not reflow the popup. The light controls are hidden while the numeric
        // panel is shown, and back with the wheel only if they were asked for.
        if (expanded) {
            layout.setVisibility(View.INVISIBLE);
            colorWheel.setVisibility(View.VISIBLE);
            colorSet.setImageResource(R.drawable.color_value_set);
            lightSeekBar.setVisibility(lightVisibility);
            lightValueText.setVisibility(lightVisibility);
            lightLabel.setVisibility(lightVisibility);
        } else {
            layout.setVisibility(View.VISIBLE);
            colorWheel.setVisibility(View.INVISIBLE);
            colorSet.setImageResource(R.drawable.color_set);
            lightSeekBar.setVisibility(View.GONE);
            lightValueText.setVisibility(View.GONE);
            lightLabel.setVisibility(View.GONE);
        }
        // Flipped after the branch, so the branch reads the state that was on screen before the
        // tap.
        expanded = !expanded;
    }

    /**
     * These programmatic moves reach seekBarListener with fromUser false, so they refresh only the
     * labels and do not call setColor again. Alpha is not carried.
     */
    private void setSeekBarsFromColor(int color) {
        rSeekBar.setProgress(Color.red(color));
        gSeekBar.setProgress(Color.green(color));
        bSeekBar.setProgress(Color.blue(color));
    }


    private void updateRgbView(Integer color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Alpha is dropped, so the preview shows only the three channels.
        rgbView.setRgb(red, green, blue);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. The value is kept for the wheel panel and also
     * applied at once, even while the numeric panel is showing.
     */
    public void setLightVisibility(int visibility) {
        lightVisibility = visibility;
        lightSeekBar.setVisibility(visibility);
        lightValueText.setVisibility(visibility);
        this.getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight).setVisibility(visibility);
    }

    public void setColor(int color) {
        // The bars are set before currentColor. Their listener sees fromUser false, so it does not
        // call this method again.
        updateRgbView(color);
        setSeekBarsFromColor(color);
        this.colorWheel.setColor(color);
        this.currentColor = color;
        // A colour of 0 sets the light slider to 100 instead of deriving a value from it.
        // Otherwise the slider shows the colour's own brightness; for example, 0.5 becomes
        // progress 50 and "50%". currentColor keeps the colour exactly as given, and the RGB bars
        // show it.
        if (color == 0) {
            this.lightSeekBar.setProgress(100);
            this.lightValueText.setText("100%");
        } else {
            float brightness = ColorUtils.getBrightness(color);
            this.lightSeekBar.setProgress(Math.round(100 * brightness));
            this.lightValueText.setText(Math.round(100 * brightness) + "%");
        }

    }
    //endregion

}
