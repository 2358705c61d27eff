package com.welrerio.wifi.WebService.Models;

/** A module's firmware, as the firmware checks send it. */
public class ModuleDetailInfo {
    public int firmwareVerNum;
    public int deviceType;
    public String moduleType;
}
