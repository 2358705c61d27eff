/*
 * Picks an RGB color plus a separate warm-white level and returns them through the abstract
 * onConfirm. An unscaled base color is kept in the color field, set by the HSV wheel or by
 * setColor, and a light bar percentage scales it with ColorUtils.applyBrightness for both the
 * preview and the confirmed value. Three trim bars, each with plus and minus buttons, show and
 * edit the scaled red, green and blue channels, and user edits there feed back through setColor,
 * which makes the edited color the new base. seekBarListener and clickListener are shared by every
 * bar and button and tell them apart by view id. The fromUser flag keeps programmatic bar moves
 * from calling back into setColor.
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

public abstract class RgbwSelectorPopup extends BasePopup {
    /**
     * Unscaled base color; -1 is opaque white as an ARGB int. The light percentage is applied to
     * it only for the preview and at confirm, and the scaled result is never stored back here.
     */
    int color = -1;
    HSVColorWheel colorWheel;
    /**
     * False while the wheel is shown; toggleColorPanel flips it after swapping the panels.
     */
    boolean expanded = false;
    SeekBar lightBar;
    TextView lightValueText;
    PopupWindow popupWindow;
    RGBView rgbView;
    SeekBar warmWhiteBar;
    TextView warmWhiteValueText;
    private SeekBar blueBar;
    private TextView blueValueText;
    private SeekBar greenBar;
    private TextView greenValueText;
    private SeekBar redBar;
    private TextView redValueText;

    public abstract void onConfirm(int red, int green, int blue, int warmWhite);

    public RgbwSelectorPopup(Context context) {
        super(context);
        setLayout(R.layout.pop_mode_seletor_rgbw);
        setupViews();
    }

    private void bindTrimControls() {
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR).setOnClickListener(this.clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG).setOnClickListener(this.clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB).setOnClickListener(this.clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR).setOnClickListener(this.clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG).setOnClickListener(this.clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB).setOnClickListener(this.clickListener);
        this.redValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        this.greenValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        this.blueValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvB);
        this.redBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        this.greenBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        this.blueBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);
        this.redBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.greenBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.blueBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * setProgress here reports fromUser false, so seekBarListener only rewrites the three value
     * labels and does not call setColor again, which avoids a loop.
     */
    private void syncTrimBars(int color) {
        this.redBar.setProgress(Color.red(color));
        this.greenBar.setProgress(Color.green(color));
        this.blueBar.setProgress(Color.blue(color));
    }

    /**
     * The wheel goes INVISIBLE, not GONE, so it keeps its space, while the brightness row
     * collapses when the trim panel shows. expanded flips last, so it names the state just entered.
     */
    private void toggleColorPanel(LinearLayout colorSetLayout, ImageView colorSetSwitch, TextView lightLabel, View view) {
        if (this.expanded) {
            colorSetLayout.setVisibility(View.INVISIBLE);
            this.colorWheel.setVisibility(View.VISIBLE);
            colorSetSwitch.setImageResource(R.drawable.color_value_set);
            this.lightBar.setVisibility(View.VISIBLE);
            this.lightValueText.setVisibility(View.VISIBLE);
            lightLabel.setVisibility(View.VISIBLE);
        } else {
            colorSetLayout.setVisibility(View.VISIBLE);
            this.colorWheel.setVisibility(View.INVISIBLE);
            colorSetSwitch.setImageResource(R.drawable.color_set);
            this.lightBar.setVisibility(View.GONE);
            this.lightValueText.setVisibility(View.GONE);
            lightLabel.setVisibility(View.GONE);
        }
        this.expanded = !this.expanded;
    }

    private void setupViews() {
        final TextView lightLabel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight);
        this.colorWheel = (HSVColorWheel) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_hSVColorWheel1);
        this.rgbView = (RGBView) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_rGBView1);
        this.lightBar = (SeekBar) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_seekBarLight);
        this.warmWhiteBar = (SeekBar) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_seekBarLightWarmWhite);
        this.lightValueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_tvLightValue);
        this.warmWhiteValueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_tvLightValueWarmWhite);
        TextView tvCancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_btnCancel);
        ((TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgbw_btnConfirm)).setOnClickListener(this.clickListener);
        tvCancel.setOnClickListener(this.clickListener);
        this.lightBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.warmWhiteBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.colorWheel.setListener(new HSVColorWheel.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, boolean isConfirm) {
                RgbwSelectorPopup.this.color = color;
                // The wheel supplies the base color; the preview and trim bars get it scaled by
                // the light bar as a fraction, e.g. progress 50 passes 0.5.
                int c = ColorUtils.applyBrightness(RgbwSelectorPopup.this.color, RgbwSelectorPopup.this.lightBar.getProgress() / 100.0f);
                RgbwSelectorPopup.this.updateRgbView(c);
                RgbwSelectorPopup.this.syncTrimBars(c);
            }
        });
        final LinearLayout colorSetLayout = (LinearLayout) getContentView().findViewById(R.id.ll_color_value);
        final ImageView colorSetSwitch = (ImageView) getContentView().findViewById(R.id.color_set_switch);
        colorSetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RgbwSelectorPopup.this.toggleColorPanel(colorSetLayout, colorSetSwitch, lightLabel, v);
            }
        });
        // Assigns the trim bars and their labels, which the wheel callback and seekBarListener
        // use; those fields stay null until this runs.
        bindTrimControls();
    }

    private void updateRgbView(Integer color) {
        this.rgbView.setRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * As a field initializer it is created before the constructor body runs setupViews, which
     * attaches it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pop_mode_seletor_rgbw_btnCancel:
                    RgbwSelectorPopup.this.dismiss();
                    return;
                case R.id.pop_mode_seletor_rgbw_btnConfirm:
                    RgbwSelectorPopup.this.dismiss();
                    // Confirm sends the base color scaled by the light bar, and the warm-white
                    // percentage mapped to 0 to 255: progress 50 gives round(0.5 × 255) = 128.
                    int c = ColorUtils.applyBrightness(RgbwSelectorPopup.this.color, RgbwSelectorPopup.this.lightBar.getProgress() / 100.0f);
                    RgbwSelectorPopup.this.onConfirm(Color.red(c), Color.green(c), Color.blue(c), Math.round((RgbwSelectorPopup.this.warmWhiteBar.getProgress() / 100.0f) * 255.0f));
                    return;
                case R.id.pop_trim_brightness_btnAugmentB:
                    // Each trim button steps one channel by 1; setProgress clamps to the bar's
                    // range, and its fromUser-false callback only updates that channel's label.
                    RgbwSelectorPopup.this.blueBar.setProgress(RgbwSelectorPopup.this.blueBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentG:
                    RgbwSelectorPopup.this.greenBar.setProgress(RgbwSelectorPopup.this.greenBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentR:
                    RgbwSelectorPopup.this.redBar.setProgress(RgbwSelectorPopup.this.redBar.getProgress() + 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseB:
                    RgbwSelectorPopup.this.blueBar.setProgress(RgbwSelectorPopup.this.blueBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseG:
                    RgbwSelectorPopup.this.greenBar.setProgress(RgbwSelectorPopup.this.greenBar.getProgress() - 1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseR:
                    RgbwSelectorPopup.this.redBar.setProgress(RgbwSelectorPopup.this.redBar.getProgress() - 1);
                    break;
                default:
                    return;
            }
            // After a trim button, the three bar values become the new base color through
            // setColor, which also moves the light bar to that color's brightness; cancel, confirm
            // and unknown ids return before reaching this.
            RgbwSelectorPopup.this.setColor(Color.rgb(RgbwSelectorPopup.this.redBar.getProgress(), RgbwSelectorPopup.this.greenBar.getProgress(), RgbwSelectorPopup.this.blueBar.getProgress()));
        }
    };
    /**
     * Also a field initializer, so it exists before setupViews and bindTrimControls attach it to
     * the bars.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int r;
            int g;
            int b;
            // The light and warm-white bars react only to user drags; the light bar move made
            // inside setColor arrives with fromUser false and is ignored here.
            if (fromUser) {
                switch (seekBar.getId()) {
                    case R.id.pop_mode_seletor_rgbw_seekBarLight:
                        // Rescales the base color for the preview and trim bars but leaves the
                        // color field unchanged, so dragging down and back up restores the
                        // original channels.
                        int c = ColorUtils.applyBrightness(RgbwSelectorPopup.this.color, progress / 100.0f);
                        RgbwSelectorPopup.this.lightValueText.setText(progress + "%");
                        RgbwSelectorPopup.this.updateRgbView(c);
                        RgbwSelectorPopup.this.syncTrimBars(c);
                        break;
                    case R.id.pop_mode_seletor_rgbw_seekBarLightWarmWhite:
                        // Warm white only updates its label here; its value is read again at
                        // confirm.
                        RgbwSelectorPopup.this.warmWhiteValueText.setText(progress + "%");
                        break;
                }
            }
            // Trim labels update on every change, including those from syncTrimBars, but only a
            // user drag rebuilds the color from the moved bar and the other two bars.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarR:
                    RgbwSelectorPopup.this.redValueText.setText(String.valueOf(progress));
                    g = RgbwSelectorPopup.this.greenBar.getProgress();
                    b = RgbwSelectorPopup.this.blueBar.getProgress();
                    if (fromUser) {
                        RgbwSelectorPopup.this.setColor(Color.rgb(progress, g, b));
                        return;
                    }
                    return;
                case R.id.pop_trim_brightness_seekBarG:
                    RgbwSelectorPopup.this.greenValueText.setText(String.valueOf(progress));
                    r = RgbwSelectorPopup.this.redBar.getProgress();
                    b = RgbwSelectorPopup.this.blueBar.getProgress();
                    if (fromUser) {
                        RgbwSelectorPopup.this.setColor(Color.rgb(r, progress, b));
                        return;
                    }
                    return;
                case R.id.pop_trim_brightness_seekBarB:
                    RgbwSelectorPopup.this.blueValueText.setText(String.valueOf(progress));
                    r = RgbwSelectorPopup.this.redBar.getProgress();
                    g = RgbwSelectorPopup.this.greenBar.getProgress();
                    if (fromUser) {
                        RgbwSelectorPopup.this.setColor(Color.rgb(r, g, progress));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Makes the given color the new unscaled base and moves the light bar to its brightness,
     * truncated to a whole percent. That bar change reports fromUser false, so the listener
     * neither rescales the preview nor resyncs the trim bars; the percent label and the trim bars
     * are set here.
     */
    public void setColor(int color) {
        updateRgbView(color);
        syncTrimBars(color);
        this.colorWheel.setColor(color);
        this.color = color;
        // getBrightness gives a fraction, and the cast drops the decimals: 0.756 becomes 75.
        this.lightBar.setProgress((int) (ColorUtils.getBrightness(color) * 100.0f));
        this.lightValueText.setText(this.lightBar.getProgress() + "%");
    }

    @Override
    public void show(View view) {
        // Each call creates a new full-screen, focusable window with a black background at alpha
        // 200; dismiss closes only the most recent one.
        this.popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
