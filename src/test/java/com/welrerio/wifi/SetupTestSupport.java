package com.welrerio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.net.BindException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.device.LedDeviceStandIn;

/**
 * The set-up tests' and the set-up command's phone: its Wi-Fi scan shows the device's access point
 * and the home router; it joins the network the app enables when the password is right (else the
 * supplicant reports an authentication error), and falls back to the router when the device leaves
 * AP mode. tick() plays this part of the phone's OS; waitFor idles the app while it does.
 */
public final class SetupTestSupport {
    public static final String AP_SSID = "LEDnet_E10588";
    public static final String AP_PASSWORD = "88888888";
    public static final String ROUTER = "HomeRouter";
    public static final String ROUTER_PASSWORD = "router-pass";

    static LedDeviceStandIn device;
    private static Pair<Integer, Boolean> lastEnabled;

    private SetupTestSupport() {
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The device stand-in in AP mode (its router: ROUTER with ROUTER_PASSWORD); the phone on the router. */
    public static LedDeviceStandIn start(String moduleId) throws Exception {
        for (int tries = 1; device == null; tries++) {
            try {
                device = LedDeviceStandIn.start(LanTestSupport.DEVICE_IP, LanTestSupport.MAC, moduleId, 4).apMode(ROUTER, ROUTER_PASSWORD);
            } catch (BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(500);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        wifi().setWifiEnabled(true);
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(AP_SSID, "b4:e8:42:e1:05:88", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance(ROUTER, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        join(ROUTER);
        lastEnabled = null;
        return device;
    }

    public static void stop() {
        if (device != null) device.close();
        device = null;
    }

    /** The phone on ssid with the IP PHONE_IP. */
    static void join(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(LanTestSupport.PHONE_IP));
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    static String currentSsid() {
        return wifi().getConnectionInfo().getSSID().replace("\"", "");
    }

    /** The phone's OS: joins the network the app enabled; back on the router once the device left AP mode. */
    public static void tick() throws Exception {
        Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
        if (enabled != null && !enabled.equals(lastEnabled)) {
            lastEnabled = enabled;
            WifiConfiguration config = shadowOf(wifi()).getWifiConfiguration(enabled.first);
            String ssid = config.SSID.replace("\"", "");
            String key = config.preSharedKey == null ? "" : config.preSharedKey.replace("\"", "");
            if (key.equals(ssid.equals(AP_SSID) ? AP_PASSWORD : ROUTER_PASSWORD)) {
                join(ssid);
            } else {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            }
        }
        if (device != null && !device.inApMode() && AP_SSID.equals(currentSsid())) join(ROUTER);
    }

    /**
     * Runs the app's main looper in step with real time (so its delayed posts come due), the phone's
     * OS acting, until the condition holds (true) or ms have passed.
     */
    public static boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
        long start = System.currentTimeMillis();
        for (long last = start, now = start; ; now = System.currentTimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            tick();
            if (condition.getAsBoolean()) return true;
            if (now - start > ms) return false;
            Thread.sleep(20);
        }
    }

    /** The next screen the activity started (waits up to ms), created from its intent as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen, long ms) throws Exception {
        Intent[] started = new Intent[1];
        if (!waitFor(ms, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started after " + from.getClass().getSimpleName());
        }
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    public static Intent nextIntent(Activity from, long ms) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(ms, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The dialog on top; waits up to 10 s for one whose text holds part. */
    public static AlertDialog dialog(String part) throws Exception {
        waitFor(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(part));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the input dialog on top and confirms it. */
    public static void input(String text) throws Exception {
        AlertDialog dialog = dialog("");
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Every text the view shows, joined. */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String screen(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }
}
