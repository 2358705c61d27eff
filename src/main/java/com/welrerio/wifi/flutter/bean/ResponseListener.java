package com.welrerio.wifi.flutter.bean;

/** Gets a device's raw reply to a query, with the name of the channel it came over. */
public interface ResponseListener {
    void onDeviceResponse(String channelName, String mac, byte[] data);
}
