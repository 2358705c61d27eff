package com.welrerio.wifi.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import wifi.scan.util.WifiSsidReader;

/** The phone's network as the set-up screens ask about it. */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    /** Whether a VPN carries the phone's traffic (the device's AP is then out of reach). */
    public static boolean isVpnActive() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
        }
        return false;
    }

    /** Whether the phone is on a device's own access point (the set-up SSID prefixes). */
    public static boolean isConnectedToDevice(WifiSsidReader reader) {
        String ssid = reader.getCurrentSsid();
        return ssid.startsWith("LEDnet") || ssid.startsWith("Armacost") || ssid.startsWith("FluxNet");
    }
}
