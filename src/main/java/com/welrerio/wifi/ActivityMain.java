package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.plugin.ble_app.utils.NativeNavigationUtil;
import com.welrerio.wifi.flutter.plugin.control_pages.BriteTecPlugin;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterDeviceControl;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher: hosts the Flutter pages (their Dart code is not in this repo) and the native
 * plug-ins they talk to. Each time it starts (the set-up screens start it again with action
 * ACTION_WIFI_CHANGE once a device joined the Wi-Fi) the ConnectionManager looks for devices.
 */
public class ActivityMain extends FlutterActivity implements BriteTecPlugin.OnBriteTecPluginListener {
    /** The extra that carries what a Flutter page popped to native with. */
    public static final String RESULT_CONTENT = "RESULT_CONTENT";
    private FlutterDeviceControl deviceControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionManager.getCurrent().startDiscovery();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        BriteTecPlugin briteTecPlugin = new BriteTecPlugin();
        briteTecPlugin.setListener(this);
        flutterEngine.getPlugins().add(briteTecPlugin);
        deviceControl = new FlutterDeviceControl(flutterEngine.getDartExecutor());
        ControlMessages.FlutterDeviceControlApi.setup(flutterEngine.getDartExecutor(), deviceControl);
    }

    @Override
    protected void onDestroy() {
        ControlMessages.FlutterDeviceControlApi.setup(getFlutterEngine().getDartExecutor(), null);
        deviceControl.destroy();
        super.onDestroy();
    }

    /** A Flutter page leaves for the native one that opened it, handing it the content. */
    @Override
    public void onPopToNativeWithResult(String content) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTENT, content));
        finish();
    }

    /** The timers of the device the Flutter page shows. */
    @Override
    public void onClickedTimer() {
        BaseDeviceInfo device = deviceControl.getCurrentDevice();
        if (device == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(ActivityCMDBase.DEVICE_TYPE, device.getDeviceType());
        data.put(ActivityCMDBase.DEVICE_TITLE, device.getName());
        ArrayList<String> macs = new ArrayList<>();
        macs.add(device.getMacAddress());
        data.put(ActivityCMDBase.GROUP_DEVICE_MAC, macs);
        startActivity(NativeNavigationUtil.createBleTimerPageIntent(this, data));
    }
}
