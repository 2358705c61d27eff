package com.welrerio.wifi.flutter.plugin.ble_app.utils;

import android.app.Activity;
import android.content.Intent;

import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;

import java.util.ArrayList;
import java.util.Map;

/** The intents of the native pages that the Flutter pages open (BriteTecPlugin.jumpPlatformPage). */
public final class NativeNavigationUtil {
    private NativeNavigationUtil() {
    }

    /**
     * The symphony settings page for the device data's "macAddress" names (and its "deviceType"
     * when given); null when the data names no device.
     */
    public static Intent createSymphonySettingPage(Activity activity, Map<String, Object> data) {
        Object mac = data.get("macAddress");
        if (mac == null || mac.toString().isEmpty()) {
            return null;
        }
        ArrayList<String> macs = new ArrayList<>();
        macs.add(mac.toString());
        Intent intent = new Intent(activity, NewSymphonyActivity.class);
        intent.putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, macs);
        Object type = data.get("deviceType");
        if (type != null) {
            intent.putExtra(ActivityCMDBase.DEVICE_TYPE, (int) Double.parseDouble(type.toString()));
        }
        return intent;
    }
}
