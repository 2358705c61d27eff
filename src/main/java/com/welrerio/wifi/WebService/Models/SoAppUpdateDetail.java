package com.welrerio.wifi.WebService.Models;

/** The app's version, for the app update check. */
public class SoAppUpdateDetail {
    public String appSys;
    public String appVer;
}
