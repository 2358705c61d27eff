package network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The phone's Wi-Fi connection as the LAN discovery needs it. */
public class WifiIpReader {
    private final WifiManager wifiManager;

    public WifiIpReader(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiConnected() {
        return wifiManager.isWifiEnabled() && getIpAddress() != 0;
    }

    /** The phone's Wi-Fi IP (WifiInfo's int, first octet in the low byte); 0 without a connection. */
    public int getIpAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }
}
