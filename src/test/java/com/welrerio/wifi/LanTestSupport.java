package com.welrerio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import java.net.BindException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.device.LedDeviceStandIn;

/** Shared by the LAN tests and the start command: the phone's Wi-Fi, the device stand-in, waiting. */
public final class LanTestSupport {
    /** The phone's /24 (-Dlan.prefix, 127.0.0 by default), so that runs on one machine can keep apart. */
    public static final String LAN_PREFIX = System.getProperty("lan.prefix", "127.0.0");
    public static final String PHONE_IP = LAN_PREFIX + ".1";
    public static final String DEVICE_IP = LAN_PREFIX + ".2";
    public static final String MAC = "B4E842E10588";
    public static final String MODULE_ID = "AK001-ZJ2101";

    private LanTestSupport() {
    }

    /** The phone joins the Wi-Fi "HomeWifi" and gets the IP PHONE_IP. */
    public static void joinWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        shadowOf(info).setSSID("HomeWifi");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The stand-in on DEVICE_IP; waits up to 30 s while another run on this machine holds the ports. */
    public static LedDeviceStandIn startDevice(int protocolVersion) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return LedDeviceStandIn.start(DEVICE_IP, MAC, MODULE_ID, protocolVersion);
            } catch (BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** The stand-in on DEVICE_IP as a device of that type (LedDeviceStandIn.TYPE_*). */
    public static LedDeviceStandIn startDevice(int protocolVersion, int deviceType) throws Exception {
        LedDeviceStandIn device = startDevice(protocolVersion);
        device.setDeviceType(deviceType);
        return device;
    }

    /** The stand-in's record as ConnectionManager keeps it, with a state of that protocol version. */
    public static BaseDeviceInfo device(int protocolVersion) {
        BaseDeviceInfo device = new BaseDeviceInfo();
        device.setIpAddress(DEVICE_IP);
        device.setMacAddress(MAC);
        device.setModuleCode(MODULE_ID);
        device.setDeviceState(new DeviceState(new byte[]{(byte) 0x81, 0x33, 0x23, 0x61, 0x23, 1, 0, 0, 0, 0, (byte) protocolVersion, 0, 0, 0}));
        return device;
    }

    /** Idles the main looper until the condition holds (true) or ms have passed (false). */
    public static boolean waitFor(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
