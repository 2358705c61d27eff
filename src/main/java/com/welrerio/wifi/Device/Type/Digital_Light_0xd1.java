package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Device.BaseDeviceInfo;

/** Device type 0xD1: a digital light that shows a temperature. */
public class Digital_Light_0xd1 extends BaseDeviceInfo {
    private int temperatureUnit;

    /** 0 Celsius, 1 Fahrenheit. */
    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
