package o9;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each reply a device sends to the filters of the requests waiting for one. */
public class ResponseDispatcher {
    private static final ResponseDispatcher INSTANCE = new ResponseDispatcher();
    private final CopyOnWriteArrayList<ResponseFilter> filters = new CopyOnWriteArrayList<>();

    public static ResponseDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(ResponseFilter filter) {
        filters.add(filter);
    }

    public void unregister(ResponseFilter filter) {
        filters.remove(filter);
    }

    /** subCommand: the frame's sequence byte for session devices. */
    public void dispatch(BaseDeviceInfo deviceInfo, byte[] data, int subCommand) {
        for (ResponseFilter filter : filters) {
            filter.onResponse(deviceInfo, data, subCommand);
        }
    }

    public abstract static class ResponseFilter {
        /** True when the reply is the one this filter waits for. */
        public abstract boolean onResponse(BaseDeviceInfo deviceInfo, byte[] data, int subCommand);
    }
}
