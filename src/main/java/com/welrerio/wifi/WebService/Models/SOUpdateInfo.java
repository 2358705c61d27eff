package com.welrerio.wifi.WebService.Models;

/** Answer of the firmware check. */
public class SOUpdateInfo {
    public boolean hasNewVersion;
    public int status;
    public int firmwareVerNum_New;
    public String content;
    public int timeoutSeconds;
}
