/*
 * Builds the intents for native screens that the Flutter side asks to open, from the argument map
 * it passes. The control and timer pages share putControlExtras, so both read the title, device
 * type, wiring type and group MACs under the ActivityCMDBase key names. The about, help and
 * auto-connect tips pages share createInfoPage, which takes a title resource and body text. The
 * symphony page is the only one that returns null.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.utils;

import android.app.Activity;
import android.content.Intent;

import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.activity.InfoPageActivity;
import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import devicetypes.BulbDeviceType;
import devicetypes.DimmingDeviceType;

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
            // Parsing through Double accepts both "2" and the "2.0" a Double value prints as, and
            // the cast truncates, so 2.0 becomes 2. Text that is not a number makes parseDouble
            // throw NumberFormatException.
            intent.putExtra(ActivityCMDBase.DEVICE_TYPE, (int) Double.parseDouble(type.toString()));
        }
        return intent;
    }

    /** ActivityTabForBulb for bulbs and dimmers, ActivityTabForRGB for the rest, by the group's first device. */
    public static Intent createControlPage(Activity activity, Map<String, Object> data) {
        ArrayList<String> macs = groupDeviceMacs(data);
        // first stays null for an empty or missing MAC list, or for a MAC the connection manager
        // does not know. Null matches neither bulb type, so the RGB page is chosen.
        BaseDeviceInfo first = macs.isEmpty() ? null : ConnectionManager.getCurrent().findDeviceInfoByMacAddress(macs.get(0));
        boolean bulb = first instanceof BulbDeviceType || first instanceof DimmingDeviceType;
        return putControlExtras(new Intent(activity, bulb ? ActivityTabForBulb.class : ActivityTabForRGB.class), data);
    }

    /** The timer list of the devices the data names. */
    public static Intent createBleTimerPageIntent(Activity activity, Map<String, Object> data) {
        return putControlExtras(new Intent(activity, ActivityCMDTimerList.class), data);
    }

    public static Intent createAppAboutPageIntent(Activity activity, Map<String, Object> data) {
        // The about text is the string resource filled with the app name and the running version
        // name.
        return createInfoPage(activity, R.string.page_about_title, activity.getString(R.string.page_about_text,
                activity.getString(R.string.app_name), App.getInstance().getVersionName()));
    }

    public static Intent createBleAppHelpPageIntent(Activity activity, Map<String, Object> data) {
        return createInfoPage(activity, R.string.page_ble_help_title, activity.getString(R.string.page_ble_help_text));
    }

    public static Intent createBleAutoConnectTipFlutterActivityIntent(Activity activity, Map<String, Object> data) {
        return createInfoPage(activity, R.string.page_ble_auto_connect_tips_title, activity.getString(R.string.page_ble_auto_connect_tips_text));
    }

    private static Intent createInfoPage(Activity activity, int title, String text) {
        return new Intent(activity, InfoPageActivity.class)
                .putExtra(InfoPageActivity.TITLE, activity.getString(title))
                .putExtra(InfoPageActivity.TEXT, text);
    }

    /** The control screens' extras from the data's keys of the same names (JSON numbers come as Double). */
    private static Intent putControlExtras(Intent intent, Map<String, Object> data) {
        // A title that is not a String makes this cast throw ClassCastException; a missing title
        // puts a null extra.
        intent.putExtra(ActivityCMDBase.DEVICE_TITLE, (String) data.get(ActivityCMDBase.DEVICE_TITLE));
        intent.putExtra(ActivityCMDBase.DEVICE_TYPE, intValue(data.get(ActivityCMDBase.DEVICE_TYPE)));
        intent.putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, groupDeviceMacs(data));
        intent.putExtra(ActivityCMDBase.WIRING_TYPE, intValue(data.get(ActivityCMDBase.WIRING_TYPE)));
        return intent;
    }

    private static ArrayList<String> groupDeviceMacs(Map<String, Object> data) {
        ArrayList<String> macs = new ArrayList<>();
        Object list = data.get(ActivityCMDBase.GROUP_DEVICE_MAC);
        // Anything other than a List under the key, including no entry at all, gives an empty list
        // rather than null.
        if (list instanceof List) {
            for (Object mac : (List<?>) list) {
                // Each element is turned into text with String.valueOf, so a null element becomes
                // the text null.
                macs.add(String.valueOf(mac));
            }
        }
        return macs;
    }

    private static int intValue(Object number) {
        // Missing or non-numeric values become 0; a Double such as 3.0 truncates to 3.
        return number instanceof Number ? ((Number) number).intValue() : 0;
    }
}
