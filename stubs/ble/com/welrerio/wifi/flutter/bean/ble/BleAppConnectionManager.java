// Stand-in for the connection manager of the BLE app variant, whose BLE library is not in this
// repository: the LAN ConnectionManager as it is (nothing here creates it). See README, "Stand-ins".
package com.welrerio.wifi.flutter.bean.ble;

import android.content.Context;

import com.welrerio.wifi.COMM.ConnectionManager;

public class BleAppConnectionManager extends ConnectionManager {
    public BleAppConnectionManager(Context context) {
        super(context);
    }
}
