package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

/** A module's firmware, as the firmware checks send it. */
public class ModuleDetailInfo implements Serializable {
    public int firmwareVerNum;
    public int deviceType;
    public String moduleType;

    /** The module of a device with the version an update offers. */
    public static ModuleDetailInfo fromDeviceInfo(int deviceType, String moduleType, SOUpdateInfo update) {
        ModuleDetailInfo info = new ModuleDetailInfo();
        info.deviceType = deviceType;
        info.moduleType = moduleType;
        info.firmwareVerNum = update.firmwareVerNum_New;
        return info;
    }

    /** The firmware version as the screens show it, e.g. "V4". */
    @Override
    public String toString() {
        return "V" + firmwareVerNum;
    }
}
