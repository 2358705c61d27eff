package ja;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.colorful.StaticColorful;

import ea.WiringDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import net.JsonParser;
import settings.AppSettings;

/**
 * The colourful presets of the group's strip kind (the first device's), kept as JSON in AppSettings
 * under "StaticColorful_" + kind; a first use has none. The list's taps come back as events for
 * StaticColorfulFragment: apply a preset, its edit/delete menu, the create menu.
 */
public class StaticColorfulViewModel extends ViewModel {
    private static final String KEY = "StaticColorful_";

    public final MutableLiveData<List<StaticColorful>> colorfulList = new MutableLiveData<>();
    /** 0 while the list loads, 1 once loaded. */
    public final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    /** true: create directly; false: from a picture. */
    public final MutableLiveData<Boolean> modeMenuEvent = new MutableLiveData<>();
    public final MutableLiveData<StaticColorful> itemMenuEvent = new MutableLiveData<>();
    public final MutableLiveData<StaticColorful> applyEvent = new MutableLiveData<>();
    /** true when the group holds devices of another kind than the first, or no strips. */
    public final MutableLiveData<Boolean> differentGroupEvent = new MutableLiveData<>();

    private final int kind;

    public StaticColorfulViewModel(List<BaseDeviceInfo> devices) {
        kind = devices.size() > 0 && devices.get(0) instanceof WiringDeviceInfo ? ((WiringDeviceInfo) devices.get(0)).getKind() : 0;
        boolean different = false;
        for (BaseDeviceInfo device : devices) {
            different |= !(device instanceof WiringDeviceInfo) || ((WiringDeviceInfo) device).getKind() != kind;
        }
        differentGroupEvent.setValue(different);
        loadState.setValue(0);
        String saved = AppSettings.getInstance().getString(KEY + kind, "");
        List<StaticColorful> list = saved.isEmpty() ? null
                : JsonParser.instance().<List<StaticColorful>>fromJson(saved, new TypeToken<ArrayList<StaticColorful>>() { }.getType());
        colorfulList.setValue(list == null ? new ArrayList<>() : list);
        loadState.setValue(1);
    }

    public void onItemClick(StaticColorful colorful) {
        applyEvent.setValue(colorful);
    }

    public void onItemMenuClick(StaticColorful colorful) {
        itemMenuEvent.setValue(colorful);
    }

    public void onAddClick(boolean direct) {
        modeMenuEvent.setValue(direct);
    }

    /** A new preset gets the next free id; save also keeps the list in AppSettings. */
    public void addColorful(StaticColorful colorful, boolean save) {
        List<StaticColorful> list = new ArrayList<>(colorfulList.getValue());
        long id = 0;
        for (StaticColorful item : list) {
            id = Math.max(id, item.getId());
        }
        colorful.setId(id + 1);
        list.add(colorful);
        setList(list, save);
    }

    public void updateColorful(StaticColorful colorful, boolean save) {
        List<StaticColorful> list = new ArrayList<>(colorfulList.getValue());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == colorful.getId()) {
                list.set(i, colorful);
            }
        }
        setList(list, save);
    }

    public void deleteColorful(long id) {
        List<StaticColorful> list = new ArrayList<>(colorfulList.getValue());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == id) {
                list.remove(i);
            }
        }
        setList(list, true);
    }

    private void setList(List<StaticColorful> list, boolean save) {
        colorfulList.setValue(list);
        if (save) {
            AppSettings.getInstance().putString(KEY + kind, JsonParser.instance().toJson(list));
        }
    }

    /** Makes the view model for the host's devices. */
    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final List<BaseDeviceInfo> devices;

        public ViewModelFactory(List<BaseDeviceInfo> devices) {
            this.devices = devices;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new StaticColorfulViewModel(devices);
        }
    }
}
