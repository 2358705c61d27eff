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
    public byte[] encrypt(byte[] data, int timeout, int minResLen) throws IOException {
        throw new IOException("no Bluetooth link to " + device.getMacAddress());
    }

    @Override
    public byte[] decrypt(byte[] data, int minResLen) throws IOException {
        return encrypt(data, 0, minResLen);
    }

    @Override
    public byte[] packFrame(byte[] data) throws IOException {
        return encrypt(data, 0, 0);
    }

    @Override
    public boolean canSend(int port, int timeout) {
        return false;
    }

    @Override
    public boolean supports(int port) {
        return false;
    }

    @Override
    public void reset() {
    }
}
