package com.welrerio.wifi;

import android.os.Bundle;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterDeviceControl;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher: hosts the Flutter pages (their Dart code is not in this repo) and the native
 * plug-ins they talk to. Each time it starts (the set-up screens start it again with action
 * ACTION_WIFI_CHANGE once a device joined the Wi-Fi) the ConnectionManager looks for devices.
 */
public class ActivityMain extends FlutterActivity {
    private FlutterDeviceControl deviceControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionManager.getCurrent().startDiscovery();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        deviceControl = new FlutterDeviceControl(flutterEngine.getDartExecutor());
        ControlMessages.FlutterDeviceControlApi.setup(flutterEngine.getDartExecutor(), deviceControl);
    }

    @Override
    protected void onDestroy() {
        ControlMessages.FlutterDeviceControlApi.setup(getFlutterEngine().getDartExecutor(), null);
        deviceControl.destroy();
        super.onDestroy();
    }
}
