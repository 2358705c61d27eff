/*
 * Lets the user build a list of colors for a music mode and returns them as packed RGB ints
 * through the abstract onConfirm. The constructor converts the incoming ints to MusicColor entries
 * before setupViews hands the list to a ColorListAdapter. A hue bar keeps selectedColor current,
 * and the adapter's add, edit and delete callbacks apply that color to the list, replacing the
 * list with a new copy on each change. Adds stop at 20 entries and deletes stop at one. The
 * confirm button closes the popup and packs whatever the list holds at that moment.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;
import com.welrerio.wifi.R;

import java.util.ArrayList;

import adapter.ColorListAdapter;
import util.ColorUtils;

public abstract class RgbMicSelectorPopup extends BasePopup {
    /**
     * After construction, each change builds a new list and reassigns this field; onButtonClick
     * reads whichever instance is current.
     */
    private ArrayList<MusicColor> colors = new ArrayList<>();
    SeekBar hueBar;
    /**
     * -1 is opaque white as an ARGB int; setupViews overwrites it from the hue bar before any
     * callback can read it.
     */
    int selectedColor = -1;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RgbMicSelectorPopup.this.onButtonClick(view);
        }
    };
    RecyclerView colorList;

    public RgbMicSelectorPopup(Context context, int[] colors) {
        super(context);
        setLayout(R.layout.pop_mode_selector_rgb_mic);
        // Only the red, green and blue channels are kept, so any alpha in the input is dropped.
        for (int color : colors) {
            this.colors.add(new MusicColor(Color.red(color), Color.green(color), Color.blue(color)));
        }
        setupViews();
    }

    private void setupViews() {
        this.hueBar = (SeekBar) getContentView().findViewById(R.id.sb_color);
        TextView tvCancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView tvConfirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);
        this.colorList = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
        tvConfirm.setOnClickListener(this.clickListener);
        tvCancel.setOnClickListener(this.clickListener);
        // Uses the same reversed hue as the bar listener (progress 0 gives hue 359, progress 359
        // gives hue 0, full saturation and value), so add and edit work before the bar is ever
        // moved.
        this.selectedColor = ColorUtils.hsvToColor(359 - this.hueBar.getProgress(), 1.0d, 1.0d);
        this.hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RgbMicSelectorPopup.this.selectedColor = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1.0d, 1.0d);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        final ColorListAdapter adapter = new ColorListAdapter();
        this.colorList.setAdapter(adapter);
        adapter.setListener(new ColorListAdapter.ColorAdapterListener() {
            @Override
            public void onEditColor(int index) {
                // Copying before set means the list last passed to the adapter is never changed in
                // place; an index outside the list makes set throw.
                RgbMicSelectorPopup.this.colors = new ArrayList<>(RgbMicSelectorPopup.this.colors);
                RgbMicSelectorPopup.this.colors.set(index, new MusicColor(Color.red(RgbMicSelectorPopup.this.selectedColor), Color.green(RgbMicSelectorPopup.this.selectedColor), Color.blue(RgbMicSelectorPopup.this.selectedColor)));
                adapter.setColors(RgbMicSelectorPopup.this.colors);
            }

            @Override
            public void onAddColor() {
                // Adds stop at 20 colors and show a toast instead; the constructor applies no such
                // limit to the colors it is given.
                if (RgbMicSelectorPopup.this.colors.size() >= 20) {
                    Toast.makeText(RgbMicSelectorPopup.this.getContext(), RgbMicSelectorPopup.this.getContext().getString(R.string.str_color_tips1), Toast.LENGTH_SHORT).show();
                    return;
                }
                RgbMicSelectorPopup.this.colors = new ArrayList<>(RgbMicSelectorPopup.this.colors);
                RgbMicSelectorPopup.this.colors.add(new MusicColor(Color.red(RgbMicSelectorPopup.this.selectedColor), Color.green(RgbMicSelectorPopup.this.selectedColor), Color.blue(RgbMicSelectorPopup.this.selectedColor)));
                adapter.setColors(RgbMicSelectorPopup.this.colors);
            }

            @Override
            public void onDeleteColor(MusicColor c) {
                // The last remaining color cannot be deleted; a toast is shown instead.
                if (RgbMicSelectorPopup.this.colors.size() <= 1) {
                    Toast.makeText(RgbMicSelectorPopup.this.getContext(), RgbMicSelectorPopup.this.getContext().getString(R.string.str_color_tips2), Toast.LENGTH_SHORT).show();
                    return;
                }
                RgbMicSelectorPopup.this.colors = new ArrayList<>(RgbMicSelectorPopup.this.colors);
                // remove(Object) drops the first element that MusicColor's equals matches to c.
                RgbMicSelectorPopup.this.colors.remove(c);
                adapter.setColors(RgbMicSelectorPopup.this.colors);
            }
        });
        adapter.setColors(this.colors);
    }

    private void onButtonClick(View v) {
        if (v.getId() == R.id.pop_mode_seletor_rgb_btnConfirm) {
            dismiss();
            // One int per entry, in list order, from MusicColor.getRGB; the popup is dismissed
            // first, so onConfirm runs with it already closed.
            int[] packedColors = new int[this.colors.size()];
            for (int i = 0; i < packedColors.length; i++) {
                packedColors[i] = this.colors.get(i).getRGB();
            }
            onConfirm(packedColors);
        } else if (v.getId() == R.id.pop_mode_seletor_rgb_btnCancel) {
            dismiss();
        }
    }

    public abstract void onConfirm(int[] colors);

    @Override
    public void show(View view) {
        // The black background at alpha 200 dims the screen behind the popup.
        this.popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
