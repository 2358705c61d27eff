package com.welrerio.wifi.storage;

import android.content.Context;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import settings.AppSettings;

/** The names the user gave devices, kept on the phone by MAC. */
public final class DeviceNameStore {
    private DeviceNameStore() {
    }

    /** Names the device; onlyIfUnnamed (TRUE) keeps a name stored before. */
    public static void saveName(BaseDeviceInfo device, String name, Context context, Boolean onlyIfUnnamed) {
        AppSettings settings = AppSettings.getInstance();
        String key = "DeviceName_" + device.getMacAddress();
        if (Boolean.TRUE.equals(onlyIfUnnamed) && !settings.getString(key, "").isEmpty()) return;
        settings.putString(key, name);
        device.setName(name);
    }

    public static String getName(String mac) {
        return AppSettings.getInstance().getString("DeviceName_" + mac, "");
    }
}
