/*
 * Edits one step of a lighting sequence in a full-screen popup. The user picks an effect from a
 * numbered list of animated previews and sets speed, foreground and background colours, direction
 * and section, then confirms, cancels or previews. Effect, speed and colours are held as working
 * copies and written to the step only on confirm. Direction and the section flag are written to
 * the step at once. refresh() redraws the controls and swaps the live preview, so every change
 * calls it and then pushes colours and direction to the effect it leaves current.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import model.SymphonyStep;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.view.StripView;
import com.welrerio.wifi.view.BorderTextView;

import effect.ChaseEffect;
import effect.BlinkEffect;
import effect.BreathEffect;
import effect.CandleEffect;
import effect.CityEffect;
import effect.ColorFadeEffect;
import effect.ColorFlashEffect;
import effect.ColorSwapEffect;
import effect.ColorTransitionEffect;
import effect.ColorWaveEffect;
import effect.CometEffect;
import effect.DesertEffect;
import effect.DoubleColorEffect;
import effect.DualChaseEffect;
import effect.FireworkEffect;
import effect.ForestEffect;
import effect.LightEffect;
import effect.MeteorEffect;
import effect.OceanEffect;
import effect.OffEffect;
import effect.PulseEffect;
import effect.RainbowEffect;
import effect.ScanEffect;
import effect.SnowEffect;
import effect.SparkleEffect;
import effect.StaticEffect;
import effect.StrobeEffect;
import effect.SunriseEffect;
import effect.SunsetEffect;
import effect.ThunderEffect;
import effect.TwinkleEffect;
import effect.WaveEffect;
import effect.WhiteFadeEffect;
import effect.WhiteFlashEffect;

import util.ColorUtils;

import java.util.ArrayList;

public abstract class SymphonyItemEditPopup2 extends BasePopup {

    /**
     * Shared by all instances. List order defines the 1-based effectIndex: index n is
     * effects.get(n - 1), so reordering changes which effect every stored index means.
     */
    private static ArrayList<LightEffect> effects = new ArrayList<>();
    /**
     * May be null. It is read only to decide whether the section switch is shown.
     */
    private BaseDeviceInfo deviceInfo;
    View directionLine;
    View sectionLine;
    RelativeLayout sectionLayout;
    RelativeLayout directionLayout;
    SwitchCompat sectionSwitch;
    ImageView directionIcon;

    Context context;
    SymphonyStep step;
    AlertDialog pickerDialog;
    View pickerView;
    ListView pickerList;
    EffectAdapter pickerAdapter;
    /**
     * Declaring a field with this name hides any inherited one. The code in this class reads and
     * writes this field.
     */
    PopupWindow popupWindow;
    /**
     * Set by show and used as the anchor for the colour popups. It stays null until the first
     * show.
     */
    View anchorView;

    TextView cancelButton;
    TextView confirmButton;
    TextView previewButton;
    TextView titleText;
    LinearLayout effectLayout;
    TextView effectNameText;

    StripView stripView;
    View foregroundLine;
    TextView foregroundLabel;
    LinearLayout foregroundActionLayout;
    BorderTextView foregroundRgbText;
    TextView foregroundBrightnessText;
    View backgroundLine;
    TextView backgroundLabel;
    LinearLayout layoutBackgroundAction;
    BorderTextView backgroundRgbText;
    TextView backgroundBrightnessText;
    TextView speedText;
    SeekBar speedSeekBar;

    /**
     * 1-based. A value outside 1..33 is treated as "nothing selected" by refresh.
     */
    int effectIndex;
    int speed;
    int foregroundColor;
    int backgroundColor;
    
    /**
     * Placeholder, so the stop, start and setter calls made before any effect is chosen have an
     * object to act on. refresh replaces it with a shared effect once effectIndex is valid.
     */
    private LightEffect currentEffect = new LightEffect() {
        @Override
        protected Runnable createRunnable() {
            return null;
        }
        @Override
        public void initialize() {

        }
    };

    public SymphonyItemEditPopup2(Context context, SymphonyStep step, BaseDeviceInfo baseDeviceInfo) {
        super(context);
        this.context = context;
        this.step = step;
        this.deviceInfo = baseDeviceInfo;
        // Order matters: the layout must exist before setupPicker and bindViews look up views. The
        // working copies must be read from the step before refresh draws them. Colours and
        // direction are pushed last because refresh may replace currentEffect.
        setContentLayout(R.layout.pop_symphony_item_edit_new);
        setupPicker();
        bindViews();
        this.effectIndex = step.getEffectIndex();
        this.speed = step.getSpeed();
        this.foregroundColor = step.getForegroundColor();
        this.backgroundColor = step.getBackgroundColor();
        refresh();
        currentEffect.setForegroundColor(this.foregroundColor);
        currentEffect.setBackgroundColor(this.backgroundColor);
        // Step direction 1 means the preview runs backwards; every other value means forward.
        currentEffect.setForward(step.getDirection() != 1);
    }

    /**
     * The five background views are always shown or hidden together, which keeps the label, swatch
     * and percentage in step.
     */
    private void setBackgroundVisibility(int visibility) {
        this.backgroundLine.setVisibility(visibility);
        this.backgroundLabel.setVisibility(visibility);
        this.layoutBackgroundAction.setVisibility(visibility);
        this.backgroundRgbText.setVisibility(visibility);
        this.backgroundBrightnessText.setVisibility(visibility);
    }

    private void setForegroundVisibility(int visibility) {
        this.foregroundLine.setVisibility(visibility);
        this.foregroundLabel.setVisibility(visibility);
        this.foregroundActionLayout.setVisibility(visibility);
        this.foregroundRgbText.setVisibility(visibility);
        this.foregroundBrightnessText.setVisibility(visibility);
    }

    private void openBackgroundColorPicker() {
        // The picked colour goes only into the working copy. The step keeps its old colour unless
        // confirm is pressed.
        ModeRgbPopup colorPopup = new ModeRgbPopup(getContext()) {

            @Override
            public void onColorSelected(int red, int green, int blue) {
                backgroundColor = Color.rgb(red, green, blue);
                refresh();
                // Same order as in the constructor: refresh() may swap currentEffect, so both
                // colors and the step's direction are pushed to whichever effect it leaves current.
                currentEffect.setForegroundColor(foregroundColor);
                currentEffect.setBackgroundColor(backgroundColor);
                currentEffect.setForward(step.getDirection() != 1);
            }

        };
        // Preselects the current working colour in the picker.
        colorPopup.setColor(this.backgroundColor);
        colorPopup.show(this.anchorView);
    }


    private void openForegroundColorPicker() {
        ModeRgbPopup colorPopup = new ModeRgbPopup(getContext()) {

            @Override
            public void onColorSelected(int red, int green, int blue) {
                foregroundColor = Color.rgb(red, green, blue);
                refresh();
                currentEffect.setForegroundColor(foregroundColor);
                currentEffect.setBackgroundColor(backgroundColor);
                currentEffect.setForward(step.getDirection() != 1);
            }

        };
        colorPopup.setColor(this.foregroundColor);
        colorPopup.show(this.anchorView);
    }

    /**
     * The effect list is rebuilt on every opening, so each preview in the picker starts from fresh
     * effect objects; the rebuild releases the step's own preview, which starts again at once.
     */
    private void showEffectPicker() {
        initEffects();
        currentEffect.start();
        pickerDialog.show();
        // Row 8 is selected first. Thirty milliseconds later, a post to the main handler selects
        // row 0, after the dialog has been shown.
        pickerList.setSelection(8);
        App.getMainHandler().postDelayed(() -> scrollPickerToTop(), 30);
        // Any key event restarts the step preview. Returning false leaves the key unconsumed, so
        // the dialog still handles it as usual.
        pickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                currentEffect.start();
                return false;
            }
        });
    }

    public static void initEffects() {
        for (LightEffect effect : effects) {
            // Old effects are released before the list is cleared, so previews from the previous
            // build stop driving their strips.
            effect.release();
        }
        effects.clear();
        // The fixed colours only seed the picker previews. The step's own colours are pushed to
        // the chosen effect after refresh.
        effects.add(new ColorFlashEffect(Color.WHITE, Color.BLUE));
        effects.add(new StrobeEffect(Color.WHITE, Color.BLUE));
        effects.add(new ColorWaveEffect(Color.WHITE));
        effects.add(new ColorFadeEffect(Color.WHITE, Color.BLUE));
        effects.add(new WhiteFlashEffect(Color.WHITE));
        effects.add(new WhiteFadeEffect(Color.WHITE));
        effects.add(new RainbowEffect());
        effects.add(new SunriseEffect());
        effects.add(new SunsetEffect());
        effects.add(new CandleEffect());
        effects.add(new ThunderEffect());
        effects.add(new FireworkEffect());
        effects.add(new BreathEffect());
        effects.add(new StaticEffect());
        effects.add(new CometEffect());
        effects.add(new WaveEffect());
        effects.add(new PulseEffect(Color.WHITE));
        effects.add(new TwinkleEffect(Color.WHITE));
        effects.add(new SparkleEffect(Color.WHITE));
        effects.add(new OceanEffect());
        effects.add(new ForestEffect());
        effects.add(new DesertEffect());
        effects.add(new CityEffect());
        effects.add(new SnowEffect());
        effects.add(new ColorTransitionEffect(Color.WHITE, Color.BLUE));
        effects.add(new DualChaseEffect());
        effects.add(new ChaseEffect());
        effects.add(new ScanEffect());
        effects.add(new MeteorEffect());
        effects.add(new BlinkEffect());
        effects.add(new ColorSwapEffect(Color.WHITE, Color.BLUE));
        effects.add(new DoubleColorEffect(Color.WHITE, Color.BLUE));
        effects.add(new OffEffect());
    }

    private void refresh() {
        // The stored step index is 0-based and shown 1-based; index 0 replaces "{StepNo}" in the
        // string with "1".
        String format = String.valueOf(this.step.getIndex() + 1);
        String text = this.context.getString(R.string.symphony_pop_item_edit_StepNo).replaceAll("[{]StepNo[}]", format);
        this.titleText.setText(text);
        // effectIndex is 1-based. Any value below 1 or above 33 (the effects initEffects builds) counts as "nothing selected": the
        // placeholder text is shown and every control except speed and cancel is hidden.
        int index = this.effectIndex;
        if (1 > index || index > 33) {
            this.effectNameText.setVisibility(View.VISIBLE);
            this.stripView.setVisibility(View.GONE);
            this.effectNameText.setText(R.string.symphony_pop_item_PleaseSelect);
            setForegroundVisibility(View.GONE);
            setBackgroundVisibility(View.GONE);
            this.confirmButton.setVisibility(View.GONE);
            this.previewButton.setVisibility(View.GONE);
            this.directionLine.setVisibility(View.GONE);
            this.directionLayout.setVisibility(View.GONE);
            this.sectionLine.setVisibility(View.GONE);
            this.sectionLayout.setVisibility(View.GONE);
        } else {
            // The old effect is stopped before the swap. The new effect is one of the shared list
            // objects and is rebound to this popup's strip.
            this.currentEffect.stop();
            this.currentEffect = getEffect(this.effectIndex);
            this.currentEffect.setStripView(this.stripView);
            this.effectNameText.setVisibility(View.GONE);
            this.stripView.setVisibility(View.VISIBLE);
            this.currentEffect.start();
            if (SymphonyStep.hasForegroundColor(this.effectIndex)) {
                setForegroundVisibility(View.VISIBLE);
                this.foregroundLabel.setText(R.string.symphony_edit_item_ForegroundCorlor);
                // The swatch uses applyBrightness at 1.0, and the label shows getBrightness as a
                // rounded percentage: 0.456 gives "46%". A brightness of exactly 0 forces a black
                // swatch.
                int color = ColorUtils.applyBrightness(this.foregroundColor, 1.0f);
                float brightness = ColorUtils.getBrightness(this.foregroundColor);
                if (brightness == 0.0f) {
                    color = Color.BLACK;
                }
                this.foregroundRgbText.setBackgroundColor(color);
                this.foregroundBrightnessText.setText(Math.round(brightness * 100.0f) + "%");

            } else {
                setForegroundVisibility(View.GONE);
            }
            // Unlike the foreground check, which is static, the background, direction and section
            // checks are asked of this step instance.
            if (this.step.hasBackgroundColor(this.effectIndex)) {
                setBackgroundVisibility(View.VISIBLE);
                this.backgroundLabel.setText(R.string.symphony_edit_item_BackgroundCorlor);
                int color = ColorUtils.applyBrightness(this.backgroundColor, 1.0f);
                float brightness = ColorUtils.getBrightness(this.backgroundColor);
                if (brightness == 0.0f) {
                    color = Color.BLACK;
                }
                this.backgroundRgbText.setBackgroundColor(color);
                this.backgroundBrightnessText.setText(Math.round(brightness * 100.0f) + "%");
            } else {
                setBackgroundVisibility(View.GONE);
            }
            this.confirmButton.setVisibility(View.VISIBLE);
            this.previewButton.setVisibility(View.VISIBLE);
            if (!this.step.hasDirection(this.effectIndex)) {
                this.directionLine.setVisibility(View.GONE);
                this.directionLayout.setVisibility(View.GONE);
            } else {
                this.directionLine.setVisibility(View.VISIBLE);
                this.directionLayout.setVisibility(View.VISIBLE);
                // Direction 1 shows the left arrow; any other value shows the right arrow,
                // matching the forward flag pushed to the preview.
                if (step.getDirection() == 1) {
                    directionIcon.setImageResource(R.drawable.left);
                } else {
                    directionIcon.setImageResource(R.drawable.right);
                }
            }
            if (this.step.hasSection(this.effectIndex)) {
                this.sectionLine.setVisibility(View.VISIBLE);
                // Device type 0xA7 does not show the section switch
                if(deviceInfo != null && deviceInfo.getDeviceType() == 0xA7){
                    this.sectionLayout.setVisibility(View.GONE);
                }else {
                    this.sectionLayout.setVisibility(View.VISIBLE);
                }
                // setChecked calls onSectionChecked only when the state actually changes, and that
                // writes the same value back into the step.
                this.sectionSwitch.setChecked(step.isSectionEnabled());
            } else {
                this.sectionLine.setVisibility(View.GONE);
                this.sectionLayout.setVisibility(View.GONE);

            }
        }
        // Runs in both branches, so the speed controls are refreshed even when no effect is
        // selected.
        updateSpeedView();
    }

    private void updateSpeedView() {
        // The two lerp calls map speed 1..100 and bar progress 0..100 onto each other. setProgress
        // can fire onProgressChanged, which recomputes speed from the bar.
        int progress = Math.round(ColorUtils.lerp(1.0f, 100.0f, 0.0f, 100.0f, this.speed));
        this.speedSeekBar.setProgress(progress);
        this.speedText.setText(Math.round(this.speed) + "%");
    }

    /**
     * Returns the shared object, not a copy, and builds the list on first use. index must be
     * 1..33; getEffect(1) yields the ColorFlashEffect.
     */
    public static LightEffect getEffect(int index) {
        if (effects.size() == 0) {
            initEffects();
        }
        return effects.get(index - 1);
    }

    private int readSpeedProgress() {
        return Math.round(ColorUtils.lerp(0.0f, 100.0f, 1.0f, 100.0f, this.speedSeekBar.getProgress()));
    }

    public abstract void onCancel(SymphonyStep symphonyStep);

    public abstract void onConfirm(SymphonyStep symphonyStep);

    public abstract void onPreview(SymphonyStep symphonyStep);

    /**
     * Built once per popup. The adapter reads the static list on demand, and initEffects at the
     * end fills it before the dialog is first shown.
     */
    private void setupPicker() {
        pickerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_single_item_picker, null);
        pickerList = (ListView) pickerView.findViewById(R.id.d_single_item_picker_ListView);
        pickerAdapter = new EffectAdapter();
        pickerList.setAdapter(pickerAdapter);
        pickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are 0-based and effectIndex is 1-based, so tapping the first row gives 1.
                effectIndex = position + 1;
                // Every picker preview is stopped and detached from its row strip. After this,
                // only the effect that refresh binds to this popup's strip keeps running.
                for (int i = 0; i < effects.size(); i++) {
                    LightEffect effect = effects.get(i);
                    effect.stop();
                    effect.setStripView(null);
                }
                pickerDialog.dismiss();
                // These effects start with a blue background
                if (effectIndex == 1 || effectIndex == 2 || effectIndex == 4 || effectIndex == 25 || effectIndex == 31 || effectIndex == 32) {
                    backgroundColor = Color.BLUE;
                } else {
                    backgroundColor = Color.BLACK;
                }
                // refresh runs first because it replaces currentEffect. Direction and colours are
                // then set on the new one.
                refresh();
                currentEffect.setForward(step.getDirection() != 1);
                currentEffect.setForegroundColor(foregroundColor);
                currentEffect.setBackgroundColor(backgroundColor);
            }
        });
        // The dialog is created once and reused by every showEffectPicker call.
        pickerDialog = new AlertDialog.Builder(getContext()).create();
        pickerDialog.setView(pickerView);
        initEffects();
    }

    private void bindViews() {
        directionLine = getContentView().findViewById(R.id.line_direction);
        sectionLine = getContentView().findViewById(R.id.line_section);
        sectionLayout = getContentView().findViewById(R.id.rl_section);
        directionLayout = getContentView().findViewById(R.id.rl_direction);
        sectionSwitch = getContentView().findViewById(R.id.sw_section);
        directionIcon = getContentView().findViewById(R.id.iv_direction);
        // Section and direction handlers write straight into the step, not into working copies.
        sectionSwitch.setOnCheckedChangeListener(this::onSectionChecked);
        directionLayout.setOnClickListener(this::onDirectionClick);

        cancelButton = getContentView().findViewById(R.id.pop_symphony_item_edit_btnCancel);
        confirmButton = getContentView().findViewById(R.id.pop_symphony_item_edit_btnConfirm);
        previewButton = getContentView().findViewById(R.id.pop_symphony_item_edit_btnPreview);
        titleText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvTitle);
        effectLayout = getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBtnEffect);
        effectNameText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvEffectName);
        stripView = getContentView().findViewById(R.id.sv);
        foregroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewForegroundLine);
        foregroundLabel = getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundLable);
        foregroundActionLayout = getContentView().findViewById(R.id.pop_symphony_item_edit_layoutForegroundAction);
        foregroundRgbText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundRGB);
        foregroundBrightnessText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundBrightness);
        backgroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewBackgroundLine);
        backgroundLabel = getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundLable);
        layoutBackgroundAction = getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBackgroundAction);
        backgroundRgbText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundRGB);
        backgroundBrightnessText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundBrightness);
        speedText = getContentView().findViewById(R.id.pop_symphony_item_edit_tvSpeed);
        speedSeekBar = getContentView().findViewById(R.id.pop_symphony_item_edit_seekBarSpeed);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Cancel leaves the step's effect, speed and colours unchanged. Direction and
                // section changes already made to the step stay.
                onCancel(step);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener set in show, which stops the preview
                // before the step is updated.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The only place the working copies reach the step.
                step.setEffectIndex(effectIndex);
                step.setSpeed(speed);
                step.setForegroundColor(foregroundColor);
                step.setBackgroundColor(backgroundColor);
                onConfirm(step);
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate step carries the preview, so the edited step is not changed. Section
                // and direction come from the step because they are already stored there.
                SymphonyStep previewStep = new SymphonyStep(true);
                previewStep.setEffectIndex(effectIndex);
                previewStep.setSpeed(speed);
                previewStep.setForegroundColor(foregroundColor);
                previewStep.setBackgroundColor(backgroundColor);
                previewStep.setSectionEnabled(step.isSectionEnabled());
                previewStep.setDirection(step.getDirection());
                onPreview(previewStep);
            }
        });
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEffectPicker();
            }
        });
        foregroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForegroundColorPicker();
            }
        });
        layoutBackgroundAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackgroundColorPicker();
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the working copy and its label change here. The running preview is not told
                // the new speed.
                speed = readSpeedProgress();
                speedText.setText(Math.round(speed) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                speed = readSpeedProgress();
                speedText.setText(Math.round(speed) + "%");
            }
        });
    }

    private void onSectionChecked(CompoundButton buttonView, boolean isChecked) {
        this.step.setSectionEnabled(isChecked);
    }

    private void onDirectionClick(View view) {
        // Toggles between 1 and 0, and any other value becomes 1: 0 gives 1, 1 gives 0, 2 gives 1.
        this.step.setDirection(this.step.getDirection() == 1 ? 0 : 1);
        if (this.step.getDirection() == 1) {
            directionIcon.setImageResource(R.drawable.left);
        } else {
            directionIcon.setImageResource(R.drawable.right);
        }
        currentEffect.stop();
        // The preview's own flag is flipped instead of being read from the step, so the two match
        // only while they agreed before the click.
        currentEffect.setForward(!currentEffect.isForward());
        currentEffect.start();
    }

    private void scrollPickerToTop() {
        pickerList.setSelection(0);
    }

    @Override
    public void show(View view) {
        // Kept as the anchor for the colour popups opened later.
        anchorView = view;
        // A new full-screen window is created on each show, with a translucent dark backdrop.
        this.popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // However the popup closes, its preview stops and lets go of the strip (the effect stays
        // in the static list).
        this.popupWindow.setOnDismissListener(() -> {
            currentEffect.stop();
            currentEffect.setStripView(null);
        });
    }

    /**
     * Each call inflates a fresh row and binds one shared effect to that row's strip, then starts
     * it. An effect therefore drives the strip of the last row it was bound to. The row number is
     * position + 1, the same value effectIndex takes when that row is tapped.
     */
    private class EffectAdapter extends BaseAdapter {
        private EffectAdapter() {
        }

        @Override
        public LightEffect getItem(int position) {
            return effects.get(position);
        }
        @Override
        public int getCount() {
            return effects.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View row = View.inflate(getContext(), R.layout.list_item_settled_custom, null);
            StripView stripView = row.findViewById(R.id.sv);
            ((TextView) row.findViewById(R.id.sort)).setText(String.valueOf(position + 1));
            LightEffect item = getItem(position);
            item.setStripView(stripView);
            item.start();
            return row;
        }
    }
}
