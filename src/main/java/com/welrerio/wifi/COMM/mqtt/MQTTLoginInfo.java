package com.welrerio.wifi.COMM.mqtt;

import lombok.Getter;

/** The MQTT account that the cloud's mqtt/info/ZG001 returns; MqttManager logs in with it. */
@Getter
public class MQTTLoginInfo {
    private String host;
    private int port;
    private String userName;
    private String password;
    private String clientId;
}
