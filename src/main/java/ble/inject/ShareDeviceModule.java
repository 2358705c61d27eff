/*
 * Holds one device and its ShareDeviceActivity. Every createPresenter call returns a new
 * SharePresenter for that pair, with the device as the first argument and the activity as the
 * second.
 */
package ble.inject;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;
import com.welrerio.wifi.activity.ShareDevice.SharePresenter;

public class ShareDeviceModule {

    private final BaseDeviceInfo device;
    private final ShareDeviceActivity activity;

    public ShareDeviceModule(BaseDeviceInfo device, ShareDeviceActivity activity) {
        this.device = device;
        this.activity = activity;
    }

    public SharePresenter createPresenter() {
        return new SharePresenter(device, activity);
    }

}
