package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import devicetypes.BulbDeviceType;

/** A white bulb of warm and cold channels (device type 0x0E). */
public class Bulb_Light_0x0e extends BaseDeviceInfo implements BulbDeviceType {
}
