package com.welrerio.wifi.WebService.Models;

/** Shares a device with another user. */
public class SoShareDeviceDetail {
    public String macAddress;
    public String userID;
}
