/*
 * Has only private fields and setters, so no Java code here reads the values back. The fields are
 * filled one by one and travel with the device list in FeedbackAllInfo.
 */
package com.welrerio.wifi.WebService.Models;

/** One of the user's devices as the feedback page gets it. */
public class FeedbackDeviceInfo {
    private int deviceType;
    private String deviceName;
    private String macAddress;
    private int versionNum;
    private boolean local;
    private boolean remote;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
