package com.welrerio.wifi.flutter.bean;

/** The ways a command can reach a device. */
public enum CommunicationChannels {
    BLE, TCP, HTTP, MQTT
}
