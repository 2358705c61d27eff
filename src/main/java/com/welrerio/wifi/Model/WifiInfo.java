package com.welrerio.wifi.Model;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/** One network of the phone's Wi-Fi scan, with the auth mode and encryption its capabilities name. */
public class WifiInfo {
    private final String ssid;
    private final ScanResult scanResult;

    public WifiInfo(ScanResult scanResult) {
        this.ssid = scanResult.SSID == null ? "" : scanResult.SSID.replace("\"", "");
        this.scanResult = scanResult;
    }

    /** A network known only by its name (not from a scan). */
    public WifiInfo(String ssid) {
        this.ssid = ssid;
        this.scanResult = null;
    }

    public static List<WifiInfo> fromScanResults(List<ScanResult> scanResults) {
        List<WifiInfo> list = new ArrayList<>();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                list.add(new WifiInfo(result));
            }
        }
        return list;
    }

    public String getSsid() {
        return ssid;
    }

    /** The name to join the network by. */
    public String getWifiSsid() {
        return ssid;
    }

    private String capabilities() {
        return scanResult == null || scanResult.capabilities == null ? "" : scanResult.capabilities;
    }

    /** The module's auth mode for the network: OPEN (also WEP), WPAPSK, WPA2PSK or RSNPSK (WPA3 only). */
    public String getAuthMode() {
        String caps = capabilities();
        if (caps.contains("WPA2-PSK") || caps.contains("RSN-PSK")) return "WPA2PSK";
        if (caps.contains("WPA-PSK")) return "WPAPSK";
        if (caps.contains("SAE")) return "RSNPSK";
        return "OPEN";
    }

    /** NONE, WEP, TKIP or AES. */
    public String getEncryption() {
        String caps = capabilities();
        if (caps.contains("CCMP")) return "AES";
        if (caps.contains("TKIP")) return "TKIP";
        if (caps.contains("WEP")) return "WEP";
        return caps.contains("PSK") || caps.contains("SAE") ? "AES" : "NONE";
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    @Override
    public String toString() {
        return ssid;
    }
}
