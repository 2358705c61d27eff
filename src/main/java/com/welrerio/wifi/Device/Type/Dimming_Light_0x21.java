package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import devicetypes.DimmingDeviceType;

/** A single-channel dimmer (device type 0x21). */
public class Dimming_Light_0x21 extends BaseDeviceInfo implements DimmingDeviceType {
}
