// Stand-in for the app's Bluetooth LE request sender of the standard protocol: its BLE library and
// GATT protocol are not in this repository (see ble/BleTransport), so it has no Bluetooth link and
// every request fails. See README, "Stand-ins".
package q9;

import com.welrerio.wifi.COMM.ReactiveCommandSender;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.IOException;

import io.reactivex.Observable;

public class BleOperate implements ReactiveCommandSender {
    private final BaseDeviceInfo device;

    public BleOperate(BaseDeviceInfo device) {
        this.device = device;
    }

    @Override
    public Observable<byte[]> request(int type, byte[] payload, int timeout, int responseCount) {
        return Observable.error(new IOException("no Bluetooth link to " + device.getMacAddress()));
    }
}
