/*
 * Holds one device and its DeviceInfoActivity. Every createPresenter call returns a new
 * DeviceInfoPresenter for that pair, with the device as the first argument and the activity as the
 * second.
 */
package ble.inject;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;

import pa.DeviceInfoPresenter;

public class DeviceInfoModule {

    private final BaseDeviceInfo device;
    private final DeviceInfoActivity activity;

    public DeviceInfoModule(BaseDeviceInfo device, DeviceInfoActivity activity) {
        this.device = device;
        this.activity = activity;
    }

    public DeviceInfoPresenter createPresenter() {
        return new DeviceInfoPresenter(device, activity);
    }

}
