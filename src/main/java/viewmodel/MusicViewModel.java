/*
 * Exposes the music mode and the colour list as LiveData. Every edit copies the current list,
 * changes the copy, writes the whole palette back to settings, and then publishes the copy. load
 * must run before any edit. Otherwise copy finds no value and starts from an empty list, and the
 * first save overwrites the stored palette.
 */
package viewmodel;

import android.app.Application;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import java.util.ArrayList;
import java.util.List;

import settings.AppSettings;

/**
 * The mic tab's music mode (0 breathe, 1 gradual, 2 transition, 3 strobe) and colour palette,
 * kept in AppSettings ("MicMusicMode", "MicMusicColors": the colours as comma-separated ints).
 */
public class MusicViewModel extends AndroidViewModel {
    private static final String KEY_MODE = "MicMusicMode";
    private static final String KEY_COLORS = "MicMusicColors";
    /** The palette before the user edits one. */
    private static final int[] DEFAULT_COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    public final MutableLiveData<Integer> musicMode = new MutableLiveData<>();
    public final MutableLiveData<List<MusicColor>> musicColors = new MutableLiveData<>();

    public MusicViewModel(@NonNull Application application) {
        super(application);
    }

    /** Reads the saved mode and palette. */
    public void load() {
        // Mode 0 is used when none has been saved.
        musicMode.setValue(AppSettings.getInstance().getInt(KEY_MODE, 0));
        List<MusicColor> colors = new ArrayList<>();
        String saved = AppSettings.getInstance().getString(KEY_COLORS, "");
        // save writes an empty string for an empty palette, so a palette emptied by the user comes
        // back as the three defaults on the next load.
        if (saved.isEmpty()) {
            for (int color : DEFAULT_COLORS) colors.add(fromInt(color));
        } else {
            // A non-numeric entry makes parseInt throw here.
            for (String value : saved.split(",")) colors.add(fromInt(Integer.parseInt(value)));
        }
        musicColors.setValue(colors);
    }

    public void setMode(int mode) {
        AppSettings.getInstance().putInt(KEY_MODE, mode);
        musicMode.setValue(mode);
    }

    public void addColor(MusicColor color) {
        // A fresh list is edited, so the list observers already hold is never changed in place.
        List<MusicColor> colors = copy();
        colors.add(color);
        save(colors);
    }

    public void updateColor(int index, int red, int green, int blue) {
        List<MusicColor> colors = copy();
        // index must lie within the current list, or set throws.
        colors.set(index, new MusicColor(red, green, blue));
        save(colors);
    }

    public void removeColor(MusicColor color) {
        List<MusicColor> colors = copy();
        // Uses MusicColor's equals and removes only the first match. When nothing matches, the
        // palette is still saved and republished unchanged.
        colors.remove(color);
        save(colors);
    }

    private List<MusicColor> copy() {
        List<MusicColor> colors = musicColors.getValue();
        return colors == null ? new ArrayList<>() : new ArrayList<>(colors);
    }

    private void save(List<MusicColor> colors) {
        StringBuilder text = new StringBuilder();
        for (MusicColor color : colors) {
            if (text.length() > 0) text.append(',');
            text.append(color.getRGB());
        }
        AppSettings.getInstance().putString(KEY_COLORS, text.toString());
        musicColors.setValue(colors);
    }

    private static MusicColor fromInt(int color) {
        // Only the low 24 bits count: 0xFFFF8000 gives red 255, green 128, blue 0, and the alpha
        // byte is dropped.
        return new MusicColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
