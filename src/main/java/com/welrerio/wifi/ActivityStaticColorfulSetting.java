/*
 * Collects a colour preset and hands it back to the calling fragment. The start methods open this
 * screen for a result: a new preset (red at the start, blue at the end, or the given colours) or
 * an existing one to edit. onCreate decides which case it is and keeps one StaticColorful that
 * every listener changes in place. showColors rebuilds the colour rows and the gradient from that
 * object after each change, and save returns it.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.List;

import app.ui.LedBeadPreviewDialog;
import app.ui.ModeRgbPopup;

/**
 * Creates or edits a colourful preset for the group's strips (the group extras come along, so the
 * bead preview lights them): its colours, each picked with ModeRgbPopup and placed along the strip,
 * and the length it covers, tried on the lights with LedBeadPreviewDialog. Save returns action
 * "create" or "edit" with the preset as the Parcelable "result".
 */
public class ActivityStaticColorfulSetting extends ActivityCMDBase {
    /**
     * The calling fragment gets the saved preset in onActivityResult under this request code.
     */
    private static final int REQUEST_CODE = 12;
    private static final String KIND = "KIND";
    private static final String GRADUAL = "GRADUAL";
    private static final String COLORS = "COLORS";
    private static final String COLORFUL = "COLORFUL";
    /** The most beads a strip has (as its calibration allows), and the beads the preview draws. */
    private static final int MAX_LENGTH = 150;
    private static final int BEAD_NUM = 30;

    private StaticColorful colorful;
    private boolean editing;
    private GradientSettingView gradientView;
    private LinearLayout colorsContainer;

    public static void startCreate(Fragment fragment, int kind, boolean isGradual, Bundle args) {
        ArrayList<StaticColorfulColor> colors = new ArrayList<>();
        // The default new preset is red at position 0 and blue at position 1, so the gradient
        // spans the whole strip.
        colors.add(new StaticColorfulColor(0, Color.RED, 0f));
        colors.add(new StaticColorfulColor(1, Color.BLUE, 1f));
        startCreateWithColors(fragment, kind, isGradual, colors, args);
    }

    public static void startCreateWithColors(Fragment fragment, int kind, boolean isGradual,
                                             ArrayList<StaticColorfulColor> colors, Bundle args) {
        // The extras from args go in first, so a key of the same name among the named extras put
        // after them replaces it.
        Intent intent = new Intent(fragment.requireContext(), ActivityStaticColorfulSetting.class).putExtras(args)
                .putExtra(KIND, kind).putExtra(GRADUAL, isGradual).putParcelableArrayListExtra(COLORS, colors);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startEdit(Fragment fragment, int kind, StaticColorful colorful, Bundle args) {
        Intent intent = new Intent(fragment.requireContext(), ActivityStaticColorfulSetting.class).putExtras(args)
                .putExtra(KIND, kind).putExtra(COLORFUL, colorful);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_colorful_setting);
        colorful = getIntent().getParcelableExtra(COLORFUL);
        // Only a COLORFUL extra means editing. Otherwise the preset is built from COLORS, is
        // gradual when GRADUAL is missing, and covers the full 150 beads.
        editing = colorful != null;
        if (!editing) {
            List<StaticColorfulColor> colors = getIntent().getParcelableArrayListExtra(COLORS);
            colorful = new StaticColorful(getIntent().getBooleanExtra(GRADUAL, true), colors);
            colorful.setLength(MAX_LENGTH);
        }
        gradientView = findViewById(R.id.gradient_view);
        colorsContainer = findViewById(R.id.colors_container);
        findViewById(R.id.btn_add_color).setOnClickListener(v -> pickColor(v, Color.WHITE, color -> {
            // A new colour is white at the strip's end (1f), and its index is the list's size, for
            // example 2 when two colours exist.
            colorful.getColors().add(new StaticColorfulColor(colorful.getColors().size(), color, 1f));
            showColors();
        }));
        findViewById(R.id.btn_preview_length).setOnClickListener(v -> previewLength());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        showColors();
    }

    private void showColors() {
        // Everything is rebuilt from the preset, and each row's listeners hold that row's
        // StaticColorfulColor, so edits change the preset directly.
        colorsContainer.removeAllViews();
        List<GradientSettingView.ColorItem> items = new ArrayList<>();
        for (StaticColorfulColor color : colorful.getColors()) {
            items.add(new GradientSettingView.ColorItem(color.getColor(), color.getPosition()));
            View row = LayoutInflater.from(this).inflate(R.layout.item_colorful_color, colorsContainer, false);
            View swatch = row.findViewById(R.id.color_swatch);
            swatch.setBackgroundColor(color.getColor());
            swatch.setOnClickListener(v -> pickColor(v, color.getColor(), picked -> {
                color.setColor(picked);
                showColors();
            }));
            SeekBar position = row.findViewById(R.id.position_seek);
            // A position from 0 to 1 is shown as progress times 100, for example 0.35 as 35.
            position.setProgress(Math.round(color.getPosition() * 100));
            position.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress above also calls this listener, with fromUser false, so only a
                    // drag moves the colour. The rebuild waits for onStopTrackingTouch, because
                    // rebuilding now would remove the seek bar that is being dragged.
                    if (fromUser) {
                        color.setPosition(progress / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    showColors();
                }
            });
            View delete = row.findViewById(R.id.btn_delete_color);
            // The delete button is off while one colour is left, so this screen cannot remove the
            // last colour.
            delete.setEnabled(colorful.getColors().size() > 1);
            delete.setOnClickListener(v -> {
                colorful.getColors().remove(color);
                showColors();
            });
            colorsContainer.addView(row);
        }
        gradientView.setGradientMode(colorful.isGradual());
        gradientView.setGradientColors(items);
    }

    private interface ColorListener {
        void onColor(int color);
    }

    private void pickColor(View anchor, int color, ColorListener listener) {
        ModeRgbPopup popup = new ModeRgbPopup(this) {
            @Override
            public void onColorSelected(int red, int green, int blue) {
                // The popup reports separate channels, and Color.rgb packs them into one opaque
                // colour.
                listener.onColor(Color.rgb(red, green, blue));
            }
        };
        popup.setColor(color);
        popup.show(anchor);
    }

    /** The length chosen in the preview is kept with the preset. */
    private void previewLength() {
        LedBeadPreviewDialog dialog = new LedBeadPreviewDialog(this);
        // The preview draws 30 beads for a strip of up to 150 beads, using the current colours.
        dialog.setup(BEAD_NUM, MAX_LENGTH, colorful);
        dialog.setListener(preview -> {
            // A null preview leaves the length as it was.
            if (preview != null) {
                colorful.setLength(preview.getLength());
            }
        });
        dialog.show();
    }

    private void save() {
        // The intent's action tells the caller whether this was an edit or a new preset. The
        // caller reads the preset from "result".
        Intent result = new Intent(editing ? "edit" : "create").putExtra("result", colorful);
        setResult(RESULT_OK, result);
        finish();
    }
}
