package com.welrerio.wifi.Device.enums;

/** Which channels a device's candle effect flickers. */
public enum CandleSupportedType {
    CANDLE_SUPPORTED_TYPE_DIM, CANDLE_SUPPORTED_TYPE_CCT, CANDLE_SUPPORTED_TYPE_RGB,
    CANDLE_SUPPORTED_TYPE_RGB_WARM, CANDLE_SUPPORTED_TYPE_RGB_CCT
}
