package com.welrerio.wifi.Device;

import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;

import java.io.Serializable;

/**
 * One LED device the app knows: where it is, how it is reached, and its last state.
 * DeviceFactory creates the subclass for its device type.
 */
public class BaseDeviceInfo implements Serializable {
    public enum ConnectionStatus {
        Offline, OnLineLocal_Wifi, OnlineLocal_BLE, OnLineRemoteOnly
    }

    /** The Wi-Fi module in the device. */
    public static class ModuleInfo implements Serializable {
        public String moduleId;
        boolean newProtocol;

        /** Modules of the framed protocol (version 10 on) speak frame version 2. */
        public boolean isNewProtocol() {
            return newProtocol;
        }
    }

    /** The protocol the device's firmware speaks (ConnectionFactory picks the connection by it). */
    public static class ProtocolInfo implements Serializable {
        public int version;
    }

    /** The module's hardware as its id tells it (none of this app's modules names one). */
    public static class HardwareInfo implements Serializable {
        public String hardwareType = "";
        public int hardwareSubType;
    }

    /** The device as the cloud knows it: by its MAC. */
    public class RemoteDevice implements Serializable {
        public String getDeviceId() {
            return macAddress;
        }
    }

    /** Told the device's power state each time a new state arrives. */
    public interface PowerStateListener {
        void onPowerStateChanged(boolean powerOn);
    }

    private String ipAddress;
    private String macAddress;
    private final ModuleInfo moduleInfo = new ModuleInfo();
    private final ProtocolInfo protocolInfo = new ProtocolInfo();
    private DeviceState deviceState;
    private ConnectionStatus connectionStatus = ConnectionStatus.Offline;
    private final HardwareInfo hardwareInfo = new HardwareInfo();
    private transient PowerStateListener powerStateListener;

    /** The device's IP on the LAN. */
    public String getAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModuleCode(String moduleId) {
        moduleInfo.moduleId = moduleId;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /** Takes the state, and with it the protocol version its firmware reports. */
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
        protocolInfo.version = deviceState.getVersionNum();
        moduleInfo.newProtocol = protocolInfo.version >= 10;
        if (powerStateListener != null) {
            powerStateListener.onPowerStateChanged(deviceState.isPowerOn());
        }
    }

    public DeviceState getStateInfo() {
        return deviceState;
    }

    public boolean isPowerOn() {
        return deviceState != null && deviceState.isPowerOn();
    }

    public int getDeviceType() {
        return deviceState == null ? 0 : deviceState.getDeviceType();
    }

    /** Devices of the framed protocol (version 10 on) answer the standard requests. */
    public boolean supportsStandardProtocol() {
        return moduleInfo.isNewProtocol();
    }

    /** Switching power over a duration needs the device's state (its firmware answers with it). */
    public boolean supportsDelay() {
        return deviceState != null;
    }

    private String name;
    private String versionName;

    /** The name the user gave it, else one from its MAC. */
    public String getName() {
        if (name != null && !name.isEmpty()) return name;
        return macAddress == null ? "LED" : "LED-" + macAddress.substring(Math.max(0, macAddress.length() - 6));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** The LED firmware's version: getFirmwareVersion under the name the set-up and feedback code use. */
    public int getLedVersionNum() {
        return getFirmwareVersion();
    }

    /** The set-up's modules join 2.4 GHz networks only. */
    public boolean supports5GHz() {
        return false;
    }

    /** What the device reported about itself, for reports. */
    public String getDeviceData() {
        return macAddress + "," + moduleInfo.moduleId + ",type " + getDeviceType() + ",version " + versionName;
    }

    /** A module this app cannot set up: its id is not of the AK001 family. */
    public static boolean isUnknownModule(String moduleCode) {
        return moduleCode == null || !moduleCode.startsWith("AK001-");
    }

    /** The ZJ21 modules hand out a security id that the cloud's bind needs. */
    public static boolean needsSecurityId(String moduleCode) {
        return moduleCode != null && moduleCode.startsWith("AK001-ZJ21");
    }

    public String getModuleName() {
        return moduleInfo.moduleId;
    }

    public void setModuleName(String moduleName) {
        moduleInfo.moduleId = moduleName;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    /** The firmware the device reports in its state (byte 10), for the module of that name. */
    public ModuleDetailInfo getModuleDetailInfo(String moduleName) {
        ModuleDetailInfo info = new ModuleDetailInfo();
        info.firmwareVerNum = getFirmwareVersion();
        info.deviceType = getDeviceType();
        info.moduleType = moduleName;
        return info;
    }

    public int getFirmwareVersion() {
        return deviceState == null ? 0 : deviceState.getVersionNum();
    }

    public boolean isOnlineRemote() {
        return connectionStatus == ConnectionStatus.OnLineRemoteOnly;
    }

    public RemoteDevice getRemoteDevice() {
        return new RemoteDevice();
    }

    /** A slow switch is the power-over-duration message with a fade, so it needs the same. */
    public boolean supportsSlowSwitch() {
        return supportsDelay();
    }

    public void setPowerStateListener(PowerStateListener listener) {
        powerStateListener = listener;
    }

    /** Devices of an unknown type (0) have no timer records the app can read. */
    public static boolean isTimerUnsupported(int deviceType) {
        return deviceType == 0;
    }
}
