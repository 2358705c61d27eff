package com.welrerio.wifi.WebService.Models;

/** A device's new name. */
public class SODeviceNameInfo {
    public String macAddress;
    public String deviceName;
}
