package com.welrerio.wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.snackbar.Snackbar;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuration;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.flutter.bean.DefaultFlutterCommandSender;
import com.welrerio.wifi.flutter.bean.FlutterCommandWrap;

import java.util.ArrayList;
import java.util.List;

import app.timer.CommandBuilder;

/**
 * Base of the screens that control a device group. The intent names the group: DEVICE_TITLE,
 * DEVICE_TYPE, GROUP_DEVICE_MAC (the MACs, each looked up in ConnectionManager) and WIRING_TYPE.
 * The group is split into the devices reached on the LAN (selected) and those reached only through
 * the cloud (remote). Every message goes to each group device through one
 * DefaultFlutterCommandSender, which picks TCP, MQTT or HTTP by the device's connection status:
 * single taps at once, streams (sliders, the microphone) through its pacing queues.
 */
public abstract class ActivityCMDBase extends ActivityBase {
    public static final String DEVICE_TITLE = "DEVICE_TITLE";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String GROUP_DEVICE_MAC = "GROUP_DEVICE_MAC";
    public static final String WIRING_TYPE = "WIRING_TYPE";

    protected ArrayList<BaseDeviceInfo> groupDeviceList = new ArrayList<>();
    protected ArrayList<BaseDeviceInfo> selectedDeviceList = new ArrayList<>();
    protected ArrayList<BaseDeviceInfo> remoteDeviceList = new ArrayList<>();
    private DefaultFlutterCommandSender commandSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandSender = new DefaultFlutterCommandSender();
        ConnectionManager manager = ConnectionManager.getCurrent();
        for (String mac : getGroupDeviceMacs()) {
            BaseDeviceInfo device = manager == null ? null : manager.findDeviceInfoByMacAddress(mac);
            if (device == null) {
                continue;
            }
            groupDeviceList.add(device);
            BaseDeviceInfo.ConnectionStatus status = device.getConnectionStatus();
            if (status == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                    || status == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
                selectedDeviceList.add(device);
            } else if (status == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                remoteDeviceList.add(device);
            }
        }
    }

    @Override
    protected void onDestroy() {
        commandSender.destroy();
        super.onDestroy();
    }

    public ArrayList<BaseDeviceInfo> getGroupDevices() {
        return groupDeviceList;
    }

    public List<BaseDeviceInfo> getDevices() {
        return getGroupDevices();
    }

    public ArrayList<BaseDeviceInfo> getSelectedDevices() {
        return selectedDeviceList;
    }

    public ArrayList<BaseDeviceInfo> getRemoteDevices() {
        return remoteDeviceList;
    }

    public String getDeviceTitle() {
        String title = getIntent().getStringExtra(DEVICE_TITLE);
        return title == null ? "" : title;
    }

    public int getDeviceType() {
        return getIntent().getIntExtra(DEVICE_TYPE, 0);
    }

    public ArrayList<String> getGroupDeviceMacs() {
        ArrayList<String> macs = getIntent().getStringArrayListExtra(GROUP_DEVICE_MAC);
        return macs == null ? new ArrayList<>() : macs;
    }

    public int getWiringType() {
        return getIntent().getIntExtra(WIRING_TYPE, 0);
    }

    /** Power over a duration needs every device of the group to take it. */
    public boolean isDelaySupported() {
        if (getGroupDevices().isEmpty()) {
            return false;
        }
        for (BaseDeviceInfo device : getGroupDevices()) {
            if (!device.supportsDelay()) {
                return false;
            }
        }
        return true;
    }

    /** Music mode streams over the LAN only. */
    public boolean isMusicModeSupported() {
        return !getSelectedDevices().isEmpty();
    }

    /** The screen's background picture. */
    protected void applyBackground(ImageView background) {
        if (background != null) {
            background.setImageResource(R.drawable.bg_control);
        }
    }

    /** A note at the bottom of the screen with one action, which also closes it. */
    protected void showNoteWithAction(View anchor, int messageRes, int actionRes, View.OnClickListener action) {
        Snackbar.make(anchor, messageRes, Snackbar.LENGTH_INDEFINITE).setAction(actionRes, action).show();
    }

    /** The microphone tab tells whether it streams (false) or not; nothing in these screens acts on it. */
    public void setMicIdle(boolean idle) {
    }

    /** Each group device gets message; queued for streams, at once otherwise. */
    public void sendCommand(byte[] message, boolean queued) {
        List<FlutterCommandWrap> wraps = new ArrayList<>();
        for (BaseDeviceInfo device : getGroupDevices()) {
            wraps.add(new FlutterCommandWrap(device, message, !queued));
        }
        commandSender.send(wraps, null);
    }

    public void switchPower(boolean on, boolean immediately) {
        sendCommand(CommandBuilder.getPowerCommand(on, false), !immediately);
    }

    /**
     * Switches the group to the other power state than the one it shows, after delaySeconds and
     * fading over fadeTime (10 ms units).
     */
    public void sendPowerOverDuration(CommandPackagePowerOverDuration.PowerType type, int fadeTime, int delaySeconds,
                                      boolean immediately) {
        sendCommand(CommandBuilder.buildPowerOverDurationCommand(type, !isGroupPowerOn(), fadeTime, delaySeconds),
                !immediately);
    }

    /** White light from warm share and brightness (percent); a stream, so queued. */
    public void sendCctLevel(int warm, int brightness, int speed) {
        sendCommand(CommandBuilder.buildCctLevelCommand(warm, brightness, speed), true);
    }

    public void sendRgbColor(int color) {
        sendCommand(CommandBuilder.buildRgbColorCommand(color), true);
    }

    public void sendColor(int color, int speed) {
        sendCommand(CommandBuilder.buildColorCommand(color, speed), true);
    }

    public void sendMusicMode(int mode, boolean immediately) {
        sendCommand(CommandBuilder.buildMusicModeCommand(mode), !immediately);
    }

    /** A colourful preset on the group's strips: a tap at once, the bead preview's stream queued. */
    public void sendStaticColorful(StaticColorful colorful, boolean immediately) {
        sendCommand(CommandBuilder.getStaticColorfulCommand(colorful, false), !immediately);
    }

    public void applyColorful(StaticColorful colorful, boolean immediately) {
        sendStaticColorful(colorful, immediately);
    }

    /** The first local device's power state, else the first remote one's; off with neither. */
    private boolean isGroupPowerOn() {
        if (!selectedDeviceList.isEmpty()) {
            return selectedDeviceList.get(0).isPowerOn();
        }
        return !remoteDeviceList.isEmpty() && remoteDeviceList.get(0).isPowerOn();
    }
}
