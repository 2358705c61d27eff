/*
 * Edits one step of a symphony sequence in a full-screen modal popup: effect, foreground and
 * background colors, and speed. The constructor copies the step's values into working fields, and
 * every editor (effect list, two RGB pickers, speed seek bar) changes only those fields and then
 * redraws through updateView or updateSpeed. The step object itself is written only when confirm
 * is pressed, after which onConfirm receives it; preview sends a fresh step built from the working
 * fields, and cancel just closes the window. Which color rows appear and how they are labelled
 * depends on the chosen effect's UI type.
 */
package app.ui;

import symphony.SymphonyEffectRepository;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import model.SymphonyStep;

import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.R;
import com.welrerio.wifi.view.BorderTextView;

import java.util.ArrayList;

import util.ColorUtils;

public abstract class SymphonyItemEditPopup extends BasePopup {

    Context context;

    PopupWindow popup;

    /**
     * Set in show and reused as the anchor for the nested color pickers, so those pickers can open
     * only after this popup has been shown.
     */
    View anchorView;
    TextView cancelButton = null;
    TextView confirmButton = null;
    TextView previewButton = null;
    TextView titleText = null;
    LinearLayout effectLayout = null;
    TextView effectNameText = null;

    View foregroundLine = null;
    TextView foregroundLabel = null;
    LinearLayout foregroundActionLayout = null;
    BorderTextView foregroundRgbText = null;
    TextView foregroundBrightnessText = null;

    View backgroundLine = null;
    TextView backgroundLabel = null;
    LinearLayout backgroundActionLayout = null;
    BorderTextView backgroundRgbText = null;
    TextView backgroundBrightnessText = null;

    TextView speedText = null;
    SeekBar speedSeekBar = null;

    SymphonyStep step;

    /**
     * Working copies of the step's values; they diverge from step until confirm writes them back.
     */
    int effectId;
    int speed;
    int foregroundColor;
    int backgroundColor;

    public SymphonyItemEditPopup(Context context, SymphonyStep step) {
        super(context);

        this.context = context;
        this.step = step;

        setContentLayout(R.layout.pop_symphony_item_edit);
        initViews();

        // Read after initViews because updateView, called next, draws them into the views that
        // initViews looks up.
        effectId = step.getEffectIndex();
        speed = step.getSpeed();
        foregroundColor = step.getForegroundColor();
        backgroundColor = step.getBackgroundColor();
        updateView();
    }

    private void updateView() {
        // Step indexes are zero-based but the title is one-based: index 0 replaces the {StepNo}
        // placeholder with 1. The braces sit in character classes because a bare { would be read
        // as a repetition in the regular expression.
        int stepNo = step.getIndex() + 1;
        String titleString = context.getString(R.string.symphony_pop_item_edit_StepNo).replaceAll("[{]StepNo[}]", String.valueOf(stepNo));
        titleText.setText(titleString);

        // An effect id with no matching effect leads to the else branch, which hides both color
        // rows and the confirm and preview buttons so the step cannot be confirmed or previewed
        // until an effect is picked.
        SymphonyEffect effect = SymphonyEffectRepository.getEffectById(effectId);
        if (effect != null) {
            bindEffect(effect);

            int foreColor = foregroundColor;
            // The swatch is forced fully opaque while brightness is measured on the stored color;
            // a brightness of exactly 0 paints the swatch black instead, and the label shows
            // brightness times 100 rounded, so 0.456 reads 46%.
            foreColor = ColorUtils.colorWithAlpha(foreColor, 1.0f);
            float brightness = ColorUtils.getBrightness(foregroundColor);
            foreColor = brightness == 0.0f ? Color.BLACK : foreColor;
            foregroundRgbText.setBackgroundColor(foreColor);
            foregroundBrightnessText.setText(Math.round(brightness * 100) + "%");

            int backColor = backgroundColor;
            backColor = ColorUtils.colorWithAlpha(backColor, 1.0f);
            // Same rule as the foreground, written with the condition inverted: nonzero brightness
            // keeps the opaque color, zero shows black.
            brightness = ColorUtils.getBrightness(backgroundColor);
            backColor = brightness != 0.0f ? backColor : Color.BLACK;
            backgroundRgbText.setBackgroundColor(backColor);
            backgroundBrightnessText.setText(Math.round(brightness * 100) + "%");

            confirmButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        } else {
            effectNameText.setText(R.string.symphony_pop_item_PleaseSelect);
            setForegroundVisibility(View.GONE);
            setBackgroundVisibility(View.GONE);
            foregroundLabel.setText("");
            backgroundLabel.setText("");

            confirmButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }

        // Runs in both branches so the speed controls always reflect the working speed, even with
        // no effect chosen.
        updateSpeed();
    }

    private void updateSpeed() {
        int seekBarMax = 100;
        // Converts from the speed range 1..100 to the seek bar range 0..seekBarMax, the reverse
        // argument order of getSpeedFromProgress.
        int progress = Math.round(ColorUtils.lerp(1, 100, 0, seekBarMax, speed));
        // setProgress can fire the seek bar listener, which recomputes speed from the new
        // progress, so the working speed passes through both conversions.
        speedSeekBar.setProgress(progress);
        speedText.setText(Math.round(speed) + "%");
    }

    private void bindEffect(SymphonyEffect effect) {

        effectNameText.setText(effect.name);

        // The foreground row holds the foreground, start or first color and the background row the
        // background, end or second color, matching the fields the confirm button stores them in.
        switch (effect.uiType) {
            case UIType_ForegroundColor_BackgroundColor: {
                setForegroundVisibility(View.VISIBLE);
                setBackgroundVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_ForegroundCorlor);
                backgroundLabel.setText(R.string.symphony_edit_item_BackgroundCorlor);
                break;
            }

            case UIType_StartColor_EndColor: {
                setForegroundVisibility(View.VISIBLE);
                setBackgroundVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_StartCorlor);
                backgroundLabel.setText(R.string.symphony_edit_item_EndCorlor);
                break;
            }

            case UIType_FirstColor_SecondColor: {
                setForegroundVisibility(View.VISIBLE);
                setBackgroundVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_FirstColor);
                backgroundLabel.setText(R.string.symphony_edit_item_SecondColor);
                break;
            }

            // Single-color effects show one row labelled plainly as a color and blank the unused
            // row's label.
            case UIType_Only_ForegroundColor: {
                setForegroundVisibility(View.VISIBLE);
                setBackgroundVisibility(View.GONE);
                foregroundLabel.setText(R.string.symphony_edit_item_Color);
                backgroundLabel.setText("");
                break;
            }

            case UIType_Only_BackgroundColor: {
                setForegroundVisibility(View.GONE);
                setBackgroundVisibility(View.VISIBLE);
                foregroundLabel.setText("");
                backgroundLabel.setText(R.string.symphony_edit_item_Color);
                break;
            }

            // Effects without colors hide both rows; the stored colors are kept and still written
            // on confirm.
            case IType_NoColor: {
                setForegroundVisibility(View.GONE);
                setBackgroundVisibility(View.GONE);
                foregroundLabel.setText("");
                backgroundLabel.setText("");
                break;
            }
        }
    }

    // Maps the seek bar progress (0..100) to a speed value (1..100)
    private int getSpeedFromProgress() {
        return Math.round(ColorUtils.lerp(0, 100, 1, 100, speedSeekBar.getProgress()));
    }

    private void initViews() {
        cancelButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnCancel);
        confirmButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnConfirm);
        previewButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnPreview);
        titleText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvTitle);
        effectLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBtnEffect);
        effectNameText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvEffectName);

        foregroundLine = (View) getContentView().findViewById(R.id.pop_symphony_item_edit_viewForegroundLine);
        foregroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundLable);
        foregroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutForegroundAction);
        foregroundRgbText = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundRGB);
        foregroundBrightnessText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundBrightness);

        backgroundLine = (View) getContentView().findViewById(R.id.pop_symphony_item_edit_viewBackgroundLine);
        backgroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundLable);
        backgroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBackgroundAction);
        backgroundRgbText = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundRGB);
        backgroundBrightnessText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundBrightness);

        speedText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvSpeed);
        speedSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_symphony_item_edit_seekBarSpeed);

        // Cancel closes the window directly and leaves step untouched, discarding all working
        // edits.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }

                // Writes into the same step object the constructor received, so the caller's step
                // is modified in place before onConfirm.
                step.setEffectIndex(effectId);
                step.setSpeed(speed);
                step.setForegroundColor(foregroundColor);
                step.setBackgroundColor(backgroundColor);
                onConfirm(step);
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview uses a new step so trying an effect does not modify the step being
                // edited.
                SymphonyStep step = new SymphonyStep(false);
                step.setEffectIndex(effectId);
                step.setSpeed(speed);
                step.setForegroundColor(foregroundColor);
                step.setBackgroundColor(backgroundColor);
                onPreview(step);
            }
        });
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEffect();
            }
        });
        foregroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickForegroundColor();
            }
        });
        backgroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBackgroundColor();
            }
        });
        // Both live changes and the end of a drag recompute speed, so the field follows the slider
        // as it moves.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                speed = getSpeedFromProgress();
                speedText.setText(Math.round(speed) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speed = getSpeedFromProgress();
                speedText.setText(Math.round(speed) + "%");
            }

        });

    }

    /**
     * Shows or hides all five parts of the background row together so the line, label, action
     * area, swatch and brightness never get out of step.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundLine.setVisibility(visibility);
        backgroundLabel.setVisibility(visibility);
        backgroundActionLayout.setVisibility(visibility);
        backgroundRgbText.setVisibility(visibility);
        backgroundBrightnessText.setVisibility(visibility);
    }

    /**
     * Same as setBackgroundVisibility, for the foreground row.
     */
    private void setForegroundVisibility(int visibility) {
        foregroundLine.setVisibility(visibility);
        foregroundLabel.setVisibility(visibility);
        foregroundActionLayout.setVisibility(visibility);
        foregroundRgbText.setVisibility(visibility);
        foregroundBrightnessText.setVisibility(visibility);
    }

    private void pickBackgroundColor() {
        ModeRgbPopup colorPopup = new ModeRgbPopup(getContext()) {
            @Override
            public void onColorSelected(int red, int green, int blue) {
                // Color.rgb yields an opaque color, so the stored background loses any alpha;
                // updateView then redraws the swatch and brightness label.
                SymphonyItemEditPopup.this.backgroundColor = Color.rgb(red, green, blue);

                SymphonyItemEditPopup.this.updateView();
            }
        };
        colorPopup.setColor(backgroundColor);
        colorPopup.show(anchorView);

    }

    private void pickForegroundColor() {
        ModeRgbPopup colorPopup = new ModeRgbPopup(getContext()) {
            @Override
            public void onColorSelected(int red, int green, int blue) {
                // Mirrors pickBackgroundColor for the foreground field.
                SymphonyItemEditPopup.this.foregroundColor = Color.rgb(red, green, blue);

                SymphonyItemEditPopup.this.updateView();
            }
        };
        colorPopup.setColor(foregroundColor);
        colorPopup.show(anchorView);
    }

    private void pickEffect() {
        ArrayList<ListValueItem> list = new ArrayList<ListValueItem>();
        for (SymphonyEffect effect : SymphonyEffectRepository.getAllEffects()) {
            // Each label puts the id before the name, so id 3 named Wave is listed as "3. Wave",
            // and the entry matching the working effect is pre-checked.
            ListValueItem item = new ListValueItem(effect.id, effect.id + ". " + effect.name);
            if (effect.id == effectId) {
                item.setChecked(true);
            }
            list.add(item);
        }
        new ListSelectPopup(context, list, new ListSelectPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(ListValueItem item) {
                // The chosen item's value becomes the working effect id; updateView then rebinds
                // labels, rows and buttons for it.
                effectId = item.value;
                updateView();
            }
        }).show();
    }

    @Override
    public void show(View anchor) {
        // Keeps the anchor for the nested pickers; each call then wraps the content view in a new
        // full-screen window with a translucent black backdrop.
        anchorView = anchor;
        popup = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public abstract void onConfirm(SymphonyStep result);

    /**
     * Receives a throwaway step; nothing in this class keeps it.
     */
    public abstract void onPreview(SymphonyStep result);

}
