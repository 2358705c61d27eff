package com.welrerio.wifi.WebService.Models;

/** A device bound to the account, as the cloud lists it (with its last state when it is online). */
public class SOModuleItem {
    public int deviceType;
    public int ledVersionNum;
    public String moduleID;
    public String macAddress;
    public String deviceName;
    public String timeZoneID;
    public int dstOffset;
    public int rawOffset;
    public String firmwareVer;
    public boolean online;
    public String stateHex;
}
