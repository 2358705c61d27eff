/*
 * Shows a full-screen candle-effect dialog whose visible controls depend on the
 * CandleSupportedType given at construction, and reports the chosen settings through the abstract
 * onConfirm. The constructor sets the layout and then wires the views in setupViews, so the bar
 * and radio fields are usable only after construction finishes. Radio-group callbacks keep
 * amplitude and the color or CCT bar visibility current while the dialog is open. On confirm,
 * onButtonClick reads the bars, maps the type to a numeric code and passes everything to
 * onConfirm. show builds a new PopupWindow on each call, and dismiss closes the last one built.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.R;

public abstract class CandleSelectorPopup extends BasePopup {
    private SeekBar brightnessBar;
    private SeekBar cctBar;
    private SeekBar colorBar;
    /**
     * Fixed at construction; it chooses which controls setupViews shows and which code and values
     * onButtonClick sends.
     */
    CandleSupportedType candleType;
    /**
     * Becomes 1, 2 or 3 only when onAmplitudeChanged runs for the low, mid or high button; until
     * then it is the int default 0, and onConfirm would receive that.
     */
    int amplitude;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CandleSelectorPopup.this.onButtonClick(view);
        }
    };
    /**
     * Null until show is first called, which is why dismiss checks it; every call to show replaces
     * it.
     */
    PopupWindow popupWindow;
    private RadioButton rgbRadio;
    private SeekBar speedBar;

    /**
     * Called after the popup is dismissed. On the RGB paths the cct argument carries a packed ARGB
     * color rather than a CCT bar value, and rgbMode is true.
     */
    public abstract void onConfirm(
            int candleType,
            int amplitude,
            int brightness,
            int speed,
            boolean rgbMode,
            int cct
    );

    public CandleSelectorPopup(Context context, CandleSupportedType candleSupportedType) {
        super(context);
        setLayout(R.layout.pop_mode_selector_candle);
        candleType = candleSupportedType;
        setupViews();
    }

    private void setupViews() {
        RadioGroup amplitudeGroup =
                (RadioGroup) getContentView().findViewById(R.id.rg_amplitude);
        brightnessBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_brightness);
        speedBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_speed);
        colorBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_color);
        cctBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_cct);
        RadioGroup candleTypeGroup =
                (RadioGroup) getContentView().findViewById(R.id.rg_candle);
        rgbRadio = (RadioButton) getContentView().findViewById(R.id.rd_candle_rgb);
        RadioButton midRadio = (RadioButton) getContentView().findViewById(R.id.rd_mid);
        // The listener is attached before rgbRadio is checked so that the check can run
        // onCandleModeChanged; the switch below then sets the final bar visibility for the type
        // regardless.
        candleTypeGroup.setOnCheckedChangeListener(
                (group, checkedId) -> onCandleModeChanged(group, checkedId)
        );
        rgbRadio.setChecked(true);

        // Only RGB_CCT shows the candle group, which lets the user switch between the color and
        // CCT bars; every other listed type hides it and shows at most one of the two bars. A type
        // not listed keeps the layout's own visibility.
        switch (candleType) {
            case CANDLE_SUPPORTED_TYPE_DIM:
                candleTypeGroup.setVisibility(View.GONE);
                colorBar.setVisibility(View.GONE);
                cctBar.setVisibility(View.GONE);
                break;
            case CANDLE_SUPPORTED_TYPE_CCT:
                candleTypeGroup.setVisibility(View.GONE);
                colorBar.setVisibility(View.GONE);
                cctBar.setVisibility(View.VISIBLE);
                break;
            case CANDLE_SUPPORTED_TYPE_RGB:
            case CANDLE_SUPPORTED_TYPE_RGB_WARM:
                candleTypeGroup.setVisibility(View.GONE);
                colorBar.setVisibility(View.VISIBLE);
                cctBar.setVisibility(View.GONE);
                break;
            case CANDLE_SUPPORTED_TYPE_RGB_CCT:
                candleTypeGroup.setVisibility(View.VISIBLE);
                colorBar.setVisibility(View.VISIBLE);
                cctBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        amplitudeGroup.setOnCheckedChangeListener(
                (group, checkedId) -> onAmplitudeChanged(group, checkedId)
        );
        // Checking mid after the listener is attached lets onAmplitudeChanged store 2 as the
        // starting amplitude when the check changes.
        midRadio.setChecked(true);
        TextView cancelButton =
                (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView confirmButton =
                (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    private void onCandleModeChanged(RadioGroup group, int checkedId) {
        // Any other id leaves both bars as they are.
        if (checkedId == R.id.rd_candle_rgb) {
            colorBar.setVisibility(View.VISIBLE);
            cctBar.setVisibility(View.GONE);
        } else if (checkedId == R.id.rd_candle_cct) {
            colorBar.setVisibility(View.GONE);
            cctBar.setVisibility(View.VISIBLE);
        }
    }

    private void onAmplitudeChanged(RadioGroup group, int checkedId) {
        int amplitudeValue;
        if (checkedId == R.id.rd_low) {
            amplitudeValue = 1;
        } else if (checkedId == R.id.rd_mid) {
            amplitudeValue = 2;
        } else if (checkedId != R.id.rd_high) {
            return;
        } else {
            amplitudeValue = 3;
        }
        amplitude = amplitudeValue;
    }

    private void onButtonClick(View view) {
        if (view.getId() == R.id.pop_mode_seletor_rgb_btnConfirm) {
            // The popup closes before onConfirm runs; for a type outside the switch it closes with
            // no callback at all.
            dismiss();
            // Hue runs backwards along the bar: progress 0 gives hue 359 and progress 359 gives
            // hue 0, both at full saturation and value. The color is computed for every type but
            // is sent only on the RGB paths.
            int color = Color.HSVToColor(new float[]{
                    359 - colorBar.getProgress(), 1.0f, 1.0f
            });
            int candleCode;
            int brightness;
            int speed;
            boolean rgbMode;
            int cct;
            switch (candleType) {
                case CANDLE_SUPPORTED_TYPE_DIM:
                    // This popup sends 9 for DIM, 8 for CCT and 7 for RGB; DIM sends no color and
                    // a cct of 0.
                    candleCode = 9;
                    brightness = brightnessBar.getProgress();
                    speed = speedBar.getProgress();
                    rgbMode = false;
                    cct = 0;
                    onConfirm(candleCode, amplitude, brightness, speed, rgbMode, cct);
                    break;
                case CANDLE_SUPPORTED_TYPE_CCT:
                    candleCode = 8;
                    brightness = brightnessBar.getProgress();
                    speed = speedBar.getProgress();
                    rgbMode = false;
                    cct = cctBar.getProgress();
                    onConfirm(candleCode, amplitude, brightness, speed, rgbMode, cct);
                    break;
                case CANDLE_SUPPORTED_TYPE_RGB:
                case CANDLE_SUPPORTED_TYPE_RGB_WARM:
                    candleCode = 7;
                    brightness = brightnessBar.getProgress();
                    speed = speedBar.getProgress();
                    rgbMode = true;
                    cct = color;
                    onConfirm(candleCode, amplitude, brightness, speed, rgbMode, cct);
                    break;
                case CANDLE_SUPPORTED_TYPE_RGB_CCT:
                    // For RGB_CCT the checked candle radio, not the type, decides between code 7
                    // with the hue color and code 8 with the CCT bar value.
                    if (rgbRadio.isChecked()) {
                        candleCode = 7;
                        brightness = brightnessBar.getProgress();
                        speed = speedBar.getProgress();
                        rgbMode = true;
                        cct = color;
                    } else {
                        candleCode = 8;
                        brightness = brightnessBar.getProgress();
                        speed = speedBar.getProgress();
                        rgbMode = false;
                        cct = cctBar.getProgress();
                    }
                    onConfirm(candleCode, amplitude, brightness, speed, rgbMode, cct);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.pop_mode_seletor_rgb_btnCancel) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View view) {
        // The window matches its parent in both directions and is centered on the anchor's window;
        // the black background at alpha 200 dims what lies behind it.
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
