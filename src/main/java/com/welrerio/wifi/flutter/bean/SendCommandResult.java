package com.welrerio.wifi.flutter.bean;

/** Told when the immediate commands of one send have gone out. */
public interface SendCommandResult {
    void onSuccess();
}
