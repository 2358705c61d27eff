package com.welrerio.wifi.WebService.Models;

/** One command for one device: its MAC and the command bytes as hex. */
public class SODataCommandItem {
    public String macAddress;
    public String hexData;
}
