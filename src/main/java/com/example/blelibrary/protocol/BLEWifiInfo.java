/*
 * Holds one Wi-Fi access point's fields as strings, parsing auth and rssi to int only when they
 * are read; the constructor leaves auth unset, so setAuth must be called before getAuth.
 */
package com.example.blelibrary.protocol;

import java.io.Serializable;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BLEWifiInfo implements Serializable {
    private String auth;
    private String bssid;
    private String chan;
    private String rssi;
    private String ssid;

    public BLEWifiInfo(String chan, String bssid, String rssi, String ssid) {
        this.chan = chan;
        this.bssid = bssid;
        this.rssi = rssi;
        this.ssid = ssid;
    }

    /**
     * Integer.parseInt throws NumberFormatException when auth is null, as it is right after
     * construction, or is not a decimal integer.
     */
    public int getAuth() {
        return Integer.parseInt(this.auth);
    }

    /**
     * Same parsing rule as getAuth, e.g. "-67" gives -67.
     */
    public int getRssi() {
        return Integer.parseInt(this.rssi);
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChan(String chan) {
        this.chan = chan;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator, so "home", "aa:bb", "-67", "6" give
        // "homeaa:bb-676"; null fields print as "null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.ssid);
        stringBuilder.append(this.bssid);
        stringBuilder.append(this.rssi);
        stringBuilder.append(this.chan);
        return String.format(Locale.ENGLISH, "%s", stringBuilder.toString());
    }
}
