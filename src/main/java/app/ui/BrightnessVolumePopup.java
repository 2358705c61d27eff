/*
 * Full-screen dimmed popup with two seek bars, one for brightness and one for volume, each
 * mirrored as a percentage label. The constructor inflates the layout and wires both buttons and
 * both bars to two shared listener fields. Those fields are initialised before the constructor
 * body runs, so bindViews sees them non-null. Brightness is pushed out through onBrightnessChanged
 * while the user drags and again when the drag ends. Volume is only reported, together with
 * brightness, when Confirm is pressed, and show must run before dismiss has any effect.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class BrightnessVolumePopup extends BasePopup {
    private SeekBar brightnessSeek;
    private SeekBar volumeSeek;
    private TextView brightnessText;
    private TextView volumeText;
    private PopupWindow popupWindow;

    public BrightnessVolumePopup(Context context) {
        super(context);
        setContentView(R.layout.pop_change_volume_brightness);
        bindViews();
    }

    private void bindViews() {
        brightnessSeek = (SeekBar) getContentView().findViewById(R.id.pop_change_volume_brightness_sekBrightness);
        volumeSeek = (SeekBar) getContentView().findViewById(R.id.pop_change_volume_brightness_sekVolume);
        brightnessText = (TextView) getContentView().findViewById(R.id.pop_change_volume_brightness_tvBrightness);
        volumeText = (TextView) getContentView().findViewById(R.id.pop_change_volume_brightness_tvVolume);
        TextView tvCancel = (TextView) getContentView().findViewById(R.id.pop_change_volume_brightness_btnCancel);
        TextView tvConfirm = (TextView) getContentView().findViewById(R.id.pop_change_volume_brightness_btnConfirm);

        tvConfirm.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
        brightnessSeek.setOnSeekBarChangeListener(seekBarListener);
        volumeSeek.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * Confirm closes the popup first and then hands both current progress values to the subclass.
     * Cancel only closes, so any brightness already sent while dragging is not reverted by this
     * code.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.pop_change_volume_brightness_btnConfirm) {
                dismiss();
                onBrightnessVolumeConfirm(brightnessSeek.getProgress(), volumeSeek.getProgress());
            } else if (v.getId() == R.id.pop_change_volume_brightness_btnCancel) {
                dismiss();
            }

        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (seekBar.getId() == R.id.pop_change_volume_brightness_sekBrightness) {
                int step = seekBar.getProgress();

                // Progress is scaled as if its top is 255, so a progress of 128 gives 128 / 255 *
                // 100 = 50.19, which is truncated to 50%.
                int percent = (int) ((step / 255.0f) * 100);
                brightnessText.setText(String.valueOf(percent) + "%");

                // Sends the final brightness once the drag ends, after any fromUser updates
                // already sent from onProgressChanged, so the last value is delivered twice.
                onBrightnessChanged(seekBar.getProgress(), false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Both bars use the same 255-based scale, so a volume progress of 255 reads 100%.
            int percent = (int) ((progress / 255.0f) * 100);

            if (seekBar.getId() == R.id.pop_change_volume_brightness_sekVolume) {
                volumeText.setText(String.valueOf(percent) + "%");
            } else if (seekBar.getId() == R.id.pop_change_volume_brightness_sekBrightness) {
                brightnessText.setText(String.valueOf(percent) + "%");
                // Programmatic changes such as setProgress arrive with fromUser false, so they
                // refresh the label without calling onBrightnessChanged.
                if (fromUser) {
                    onBrightnessChanged(progress, false);
                }
            }

        }
    };

    public abstract void onBrightnessChanged(int brightness, boolean offline);

    public abstract void onBrightnessVolumeConfirm(int brightness, int volume);

    /**
     * The listener refreshes the labels only; Android skips onProgressChanged when the new value
     * equals the bar's current progress, so in that case a label keeps its earlier text.
     */
    public void setProgress(int brightness, int volume) {
        brightnessSeek.setProgress(brightness);
        volumeSeek.setProgress(volume);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View relativeView) {
        // Each show builds a new full-screen, focusable window over the same content view. Only
        // the newest window is kept, so dismiss closes only that one.
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(relativeView, Gravity.CENTER, 0, 0);
    }
}
