package com.welrerio.wifi.Device;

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

    private String ipAddress;
    private String macAddress;
    private final ModuleInfo moduleInfo = new ModuleInfo();
    private final ProtocolInfo protocolInfo = new ProtocolInfo();
    private DeviceState deviceState;
    private ConnectionStatus connectionStatus = ConnectionStatus.Offline;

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
}
