package com.welrerio.wifi.Device;

import com.welrerio.wifi.Device.Type.Bulb_Light_0x0e;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Device.Type.Dimming_Light_0x21;

import ea.WiringDeviceInfo;

/** Creates the device object for a device type. */
public final class DeviceFactory {
    private DeviceFactory() {
    }

    /** A device of the type's class; known (may be null) hands on where it is and its module. */
    public static BaseDeviceInfo createDevice(int deviceType, BaseDeviceInfo known) {
        BaseDeviceInfo device = deviceType == 0xD1 ? new Digital_Light_0xd1()
                : deviceType == 0x0E ? new Bulb_Light_0x0e()
                : deviceType == 0x21 ? new Dimming_Light_0x21()
                : WiringDeviceInfo.isWiringType(deviceType) ? new WiringDeviceInfo() : new BaseDeviceInfo();
        if (known != null) {
            device.setIpAddress(known.getAddress());
            device.setMacAddress(known.getMacAddress());
            device.setModuleCode(known.getModuleInfo().moduleId);
        }
        return device;
    }
}
