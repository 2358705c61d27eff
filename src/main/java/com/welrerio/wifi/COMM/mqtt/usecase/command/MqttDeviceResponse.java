package com.welrerio.wifi.COMM.mqtt.usecase.command;

import lombok.Getter;

/** A device's reply as hex, received by MqttManager as {"deviceMac","hex"}. */
@Getter
public class MqttDeviceResponse {
    private String deviceMac;
    private String hex;
}
