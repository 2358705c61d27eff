/*
 * Joins one Wi-Fi network at a time and reports the outcome once through a ConnectCallback.
 * connect clears any earlier attempt, builds a WifiConfiguration from the scan entry's
 * capabilities, then adds and enables it. It then watches in two ways: a receiver for supplicant
 * authentication errors, and a main-looper poll that compares the current SSID with the target
 * until a deadline. The first outcome goes through finish, which stops both watchers before
 * calling back. setListener wraps a WifiConnectListener as that callback.
 */
package welrerio.wifi.library.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import wifi.scan.util.WifiSsidReader;

/**
 * Joins a Wi-Fi network through the phone's WifiManager: adds the network, enables it and waits
 * until the phone is on it. Failure codes: 1 wrong password (the supplicant's authentication
 * error), 4 the network could not be added, 5 time-out, 6 the network is not in the scan.
 */
public class WifiConnectUtils {
    public interface ConnectCallback {
        void onFail(int code);

        void onSuccess(int networkId);
    }

    public interface WifiConnectListener {
        void onWifiConnectSuccessful(String ssid);

        void onWifiConnectFailed(String ssid);
    }

    /**
     * At one check every 500 ms, the 15 s limit allows about 30 checks of the current SSID.
     */
    static final long TIMEOUT_MS = 15000;
    static final long POLL_MS = 500;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One attempt's state: stop clears poll and receiver, and whichever of setConnectCallback or
     * setListener ran last owns callback.
     */
    private ConnectCallback callback;
    private BroadcastReceiver receiver;
    private Runnable poll;

    public WifiConnectUtils(Context context) {
        // The same application context both registers and unregisters the receiver.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setConnectCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public void setListener(WifiConnectListener listener) {
        callback = new ConnectCallback() {
            // The SSID is read when the outcome arrives, so a failure reports whatever network the
            // phone is on then, or an empty string when it is on none.
            String ssid() {
                return new WifiSsidReader(context).getCurrentSsid();
            }

            @Override
            public void onFail(int code) {
                listener.onWifiConnectFailed(ssid());
            }

            @Override
            public void onSuccess(int networkId) {
                listener.onWifiConnectSuccessful(ssid());
            }
        };
    }

    public void connect(String ssid, String password) {
        // The first exact SSID match wins; with no match, code 6 is reported and no network is
        // added.
        for (ScanResult result : new WifiSsidReader(context).getScanResults()) {
            if (ssid.equals(result.SSID)) {
                connect(result, password);
                return;
            }
        }
        finish(false, 6);
    }

    public void connect(ScanResult scanResult, String password) {
        // Clears an earlier attempt first, so its poll and receiver stop and it never calls back.
        stop();
        String ssid = scanResult.SSID;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // WEP is tested before PSK and SAE, and null capabilities count as an open network.
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (caps.contains("PSK") || caps.contains("SAE")) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            finish(false, 4);
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    finish(false, 1);
                }
            }
        };
        // Registered before enableNetwork so that an authentication error raised by this join is
        // caught.
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        wifiManager.enableNetwork(networkId, true);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        poll = new Runnable() {
            @Override
            public void run() {
                // The SSID match is tested before the deadline, so a late check that finds the
                // phone on the network still succeeds; otherwise, once 15 s have passed, the
                // attempt ends with code 5.
                if (ssid.equals(new WifiSsidReader(context).getCurrentSsid())) {
                    finish(true, networkId);
                } else if (System.currentTimeMillis() > end) {
                    finish(false, 5);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        };
        handler.post(poll);
    }

    private void stop() {
        // Both fields are nulled so a second stop does nothing, since unregistering the same
        // receiver twice would throw.
        if (poll != null) handler.removeCallbacks(poll);
        poll = null;
        if (receiver != null) context.unregisterReceiver(receiver);
        receiver = null;
    }

    private void finish(boolean success, int value) {
        // stop runs before the callback, so a callback that starts another connect keeps that new
        // attempt's watchers; with no callback set, the outcome is dropped.
        stop();
        if (callback == null) return;
        if (success) callback.onSuccess(value);
        else callback.onFail(value);
    }
}
