// Stand-in for the app's Bluetooth LE command sender: its BLE library is not in this repository
// (see ble/BleTransport), so there is no Bluetooth link and a command is dropped with a log line.
// See README, "Stand-ins".
package q9;

import utils.AppLog;
import z1.HexUtils;

public final class BleSender {
    private BleSender() {
    }

    public static void sendData(String mac, byte[] data) {
        AppLog.log("BleSender", "no Bluetooth link to " + mac + ", dropped " + HexUtils.toHex(data));
    }
}
