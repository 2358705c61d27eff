package com.welrerio.wifi.Common;

import settings.AppSettings;

/** The router passwords the set-up used, by SSID, and the router the last set-up joined. */
public class RouterPasswordStore {
    private static final RouterPasswordStore instance = new RouterPasswordStore();

    public static RouterPasswordStore getInstance() {
        return instance;
    }

    public void savePassword(String ssid, String password) {
        AppSettings.getInstance().putString("RouterPassword_" + ssid, password);
    }

    public String getPassword(String ssid, String defaultValue) {
        return AppSettings.getInstance().getString("RouterPassword_" + ssid, defaultValue);
    }

    public void setCurrentSsid(String ssid) {
        AppSettings.getInstance().putString("RouterSsid", ssid);
    }
}
