// Stand-in for the app's Bluetooth LE transport to a device: its BLE library and GATT protocol are
// not in this repository (the BLE set-up engine stays out of the build for the same reason). It has
// no Bluetooth link, so it never connects and every request fails. See README, "Stand-ins".
package ble;

import com.welrerio.wifi.COMM.DataChannel;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.IOException;

public class BleTransport implements DataChannel {
    private final BaseDeviceInfo device;

    public BleTransport(BaseDeviceInfo device) {
        this.device = device;
    }

    @Override
    public byte[] request(byte[] data, int timeout, int minResLen) throws IOException {
        throw new IOException("no Bluetooth link to " + device.getMacAddress());
    }

    @Override
    public byte[] request(byte[] data, int minResLen) throws IOException {
        return request(data, 0, minResLen);
    }

    @Override
    public byte[] request(byte[] data) throws IOException {
        return request(data, 0, 0);
    }

    @Override
    public boolean connect(int port, int timeout) {
        return false;
    }

    @Override
    public boolean connect(int port) {
        return false;
    }

    @Override
    public void reset() {
    }
}
