package com.welrerio.wifi.COMM.mqtt.usecase.command;

import lombok.Getter;

/** A device's command as hex, published by MqttManager as {"deviceMac","hex"}. */
@Getter
public class MqttCommand {
    private final String deviceMac;
    private final String hex;

    public MqttCommand(String deviceMac, String hex) {
        this.deviceMac = deviceMac;
        this.hex = hex;
    }
}
