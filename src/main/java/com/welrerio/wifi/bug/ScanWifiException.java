package com.welrerio.wifi.bug;

/** A Wi-Fi scan that found nothing, reported as a caught exception with its code. */
public class ScanWifiException extends Exception {
    public ScanWifiException(int code, String message) {
        super(code + ": " + message);
    }
}
