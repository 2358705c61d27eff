package com.welrerio.wifi;

import android.os.Bundle;

import com.welrerio.wifi.COMM.ConnectionManager;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The launcher: hosts the Flutter pages (their Dart code is not in this repo) and the native
 * plug-ins they talk to. Each time it starts (the set-up screens start it again with action
 * ACTION_WIFI_CHANGE once a device joined the Wi-Fi) the ConnectionManager looks for devices.
 */
public class ActivityMain extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionManager.getCurrent().startDiscovery();
    }
}
