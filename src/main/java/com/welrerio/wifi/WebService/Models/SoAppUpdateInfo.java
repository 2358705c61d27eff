package com.welrerio.wifi.WebService.Models;

/** Answer of the app update check. */
public class SoAppUpdateInfo {
    public boolean hasNewVersion;
    public String versionName;
    public String content;
}
