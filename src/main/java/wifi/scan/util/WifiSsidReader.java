package wifi.scan.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/** The phone's Wi-Fi: its scan and the network it is on (SSID without the quotes Android adds). */
public class WifiSsidReader {
    private final WifiManager wifiManager;

    public WifiSsidReader(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public boolean isConnected() {
        return wifiManager.isWifiEnabled() && !getCurrentSsid().isEmpty();
    }

    /** "" when the phone is on no Wi-Fi. */
    public String getCurrentSsid() {
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        return ssid.replace("\"", "");
    }

    public static boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }
}
