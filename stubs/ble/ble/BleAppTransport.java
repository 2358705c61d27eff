// Stand-in for the Bluetooth LE transport of the BLE app variant (see BleTransport): no Bluetooth
// link, every request fails. See README, "Stand-ins".
package ble;

import com.welrerio.wifi.Device.BaseDeviceInfo;

public class BleAppTransport extends BleTransport {
    public BleAppTransport(BaseDeviceInfo device) {
        super(device);
    }
}
