package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import android.graphics.Color;

import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bead preview of a preset on a strip of maxLength beads lit over its first length: beadNum
 * beads to draw (dark past the length), and the preset with that length to show on the lights.
 */
public class ColorfulViewModel extends ViewModel {
    public final MutableLiveData<List<GradientSettingView.ColorItem>> gradientColorsLiveData = new MutableLiveData<>();
    public final MutableLiveData<StaticColorful> staticColorfulLiveData = new MutableLiveData<>();

    private int beadNum;
    private int maxLength;
    private StaticColorful staticColorful;

    public void setBeadNum(int beadNum) {
        this.beadNum = beadNum;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setStaticColorful(StaticColorful staticColorful) {
        this.staticColorful = staticColorful;
    }

    /** Each bead shows the preset's colour at its place within the length. */
    public void setLength(int length) {
        if (staticColorful == null || beadNum <= 0) {
            return;
        }
        List<GradientSettingView.ColorItem> beads = new ArrayList<>();
        for (int i = 0; i < beadNum; i++) {
            float bead = (float) i * maxLength / beadNum;
            int color = bead < length ? staticColorful.colorAt(bead / length) : Color.BLACK;
            beads.add(new GradientSettingView.ColorItem(color, (float) i / beadNum));
        }
        gradientColorsLiveData.setValue(beads);
        StaticColorful preview = new StaticColorful(staticColorful.isGradual(), staticColorful.getColors());
        preview.setId(staticColorful.getId());
        preview.setLength(length);
        staticColorfulLiveData.setValue(preview);
    }

    public static class Factory implements ViewModelProvider.Factory {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ColorfulViewModel();
        }
    }
}
