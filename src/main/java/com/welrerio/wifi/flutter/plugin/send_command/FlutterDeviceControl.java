/*
 * Bridges the Flutter device pages and the native devices in both directions. Calls from Dart look
 * devices up by MAC in the current ConnectionManager and answer through Pigeon result callbacks.
 * Commands are wrapped once per device and handed to a single DefaultFlutterCommandSender. Replies
 * reported by the sender are hex-encoded and pushed to Dart, and each ConnectionManager
 * notification pushes the full device list again. The constructor registers this object as an
 * observer, and destroy undoes that registration and releases the sender.
 */
package com.welrerio.wifi.flutter.plugin.send_command;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.flutter.bean.CommunicationChannels;
import com.welrerio.wifi.flutter.bean.DefaultFlutterCommandSender;
import com.welrerio.wifi.flutter.bean.FlutterCommandSender;
import com.welrerio.wifi.flutter.bean.FlutterCommandWrap;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.cloud.CloudApi;
import io.flutter.plugin.common.BinaryMessenger;
import utils.AppLog;
import z1.HexUtils;

/**
 * The app's side of the Pigeon API FlutterDeviceControlApi: tells the Flutter pages about the
 * ConnectionManager's devices and the account's groups, sends their commands through
 * DefaultFlutterCommandSender, and hands them the devices' replies and state changes through
 * NativeDeviceControlCallbackApi.
 */
public class FlutterDeviceControl implements ControlMessages.FlutterDeviceControlApi, Observer {
    private final ControlMessages.NativeDeviceControlCallbackApi callbackApi;
    private final FlutterCommandSender sender;
    /** The device the Flutter pages last asked about (the one their page shows). */
    private BaseDeviceInfo currentDevice;

    public FlutterDeviceControl(BinaryMessenger messenger) {
        callbackApi = new ControlMessages.NativeDeviceControlCallbackApi(messenger);
        // Runs for each device reply the sender reports. The raw bytes go to Dart as a hex string
        // under the key hex, tagged with the channel name and the MAC. The reply from Dart is
        // ignored.
        sender = new DefaultFlutterCommandSender((channel, mac, data) -> {
            ControlMessages.DeviceResponseAgreementBean response = new ControlMessages.DeviceResponseAgreementBean();
            response.setCommunicationChannel(channel);
            response.setDevId(mac);
            HashMap<String, Object> responseData = new HashMap<>();
            responseData.put("hex", HexUtils.toHex(data));
            response.setResponseData(responseData);
            callbackApi.onReceiveDeviceResponse(response, reply -> {
            });
        });
        // From here on, update runs on each ConnectionManager notification until destroy removes
        // this observer.
        ConnectionManager.getCurrent().addObserver(this);
    }

    public BaseDeviceInfo getCurrentDevice() {
        return currentDevice;
    }

    public void destroy() {
        ConnectionManager.getCurrent().deleteObserver(this);
        sender.destroy();
    }

    @Override
    public void requestDeviceInfo(ControlMessages.RequestDeviceInfoAgreementBean arg, ControlMessages.Result<ControlMessages.DeviceAgreementBean> callback) {
        BaseDeviceInfo device = findDevice(arg.getDevId());
        // An unknown id throws inside findDevice before this assignment, so currentDevice keeps
        // the previous device.
        currentDevice = device;
        callback.success(toBean(device));
    }

    /** The group as the account's groups in the cloud hold it (only its id when the cloud does not know it). */
    @Override
    public void requestGroupInfo(ControlMessages.RequestGroupInfoAgreementBean arg, ControlMessages.Result<ControlMessages.GroupAgreementBean> callback) {
        // The id and entity type are set up front so that both the success path and the error path
        // can answer with at least these.
        ControlMessages.GroupAgreementBean bean = new ControlMessages.GroupAgreementBean();
        bean.setId(arg.getGroupId());
        bean.setEntityType("group");
        CloudApi.fetchUserGroups().subscribe(groups -> {
            for (SOGroupInfo group : groups) {
                // If several groups share the id, the last one's name and devices win.
                if (group.groupUniID.equals(arg.getGroupId())) {
                    bean.setName(group.groupName);
                    bean.setGroupDeviceIds(new ArrayList<>(group.macAddresses));
                }
            }
            callback.success(bean);
        }, e -> {
            AppLog.log("FlutterDeviceControl groups: " + e.getMessage());
            callback.success(bean);
        });
    }

    @Override
    public void pushCommand(ControlMessages.CommInfo arg, ControlMessages.Result<ControlMessages.PushCommandResult> callback) {
        List<FlutterCommandWrap> wraps = new ArrayList<>();
        // Each listed device gets its own wrap of the same command. One unknown id throws before
        // anything is sent.
        for (Object devId : arg.getDevIds()) {
            wraps.add(new FlutterCommandWrap(findDevice((String) devId), arg));
        }
        send(wraps, callback);
    }

    @Override
    public void pushCommandList(ControlMessages.CommandList arg, ControlMessages.Result<ControlMessages.PushCommandResult> callback) {
        List<FlutterCommandWrap> wraps = new ArrayList<>();
        for (Object command : arg.getCommands()) {
            // Each entry arrives as a map and is rebuilt into a CommInfo. Every command is
            // expanded per device in order, so the sender gets one flat list of command-device
            // pairs.
            ControlMessages.CommInfo commInfo = ControlMessages.CommInfo.fromMap((HashMap) command);
            for (Object devId : commInfo.getDevIds()) {
                wraps.add(new FlutterCommandWrap(findDevice((String) devId), commInfo));
            }
        }
        send(wraps, callback);
    }

    /** Immediate commands are answered once the sender has sent them; queued ones once they are queued. */
    private void send(List<FlutterCommandWrap> wraps, ControlMessages.Result<ControlMessages.PushCommandResult> callback) {
        ControlMessages.PushCommandResult result = new ControlMessages.PushCommandResult();
        result.setResultCode(0L);
        result.setMsg("");
        // For example, three queued wraps and one immediate wrap make this true, so Dart is
        // answered only when the sender calls back. When every wrap is queued, Dart is answered
        // right after send returns.
        boolean immediate = false;
        for (FlutterCommandWrap wrap : wraps) {
            immediate |= wrap.isImmediately();
        }
        sender.send(wraps, () -> callback.success(result));
        if (!immediate) {
            callback.success(result);
        }
    }

    /** The device of that id (its MAC); an unknown one is an error the channel hands back to Dart. */
    private static BaseDeviceInfo findDevice(String devId) {
        BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(devId);
        if (device == null) {
            throw new IllegalArgumentException("unknown device " + devId);
        }
        return device;
    }

    private static ControlMessages.DeviceAgreementBean toBean(BaseDeviceInfo device) {
        ControlMessages.DeviceAgreementBean bean = new ControlMessages.DeviceAgreementBean();
        bean.setId(device.getMacAddress());
        bean.setEntityType("device");
        bean.setDeviceType((long) device.getDeviceType());
        bean.setName(device.getName());
        bean.setMacAddress(device.getMacAddress());
        bean.setVersion((long) device.getProtocolInfo().version);
        // stateData is null when the device has no state info; otherwise it holds that info's
        // getBytes().
        bean.setStateData(device.getStateInfo() == null ? null : device.getStateInfo().getBytes());
        ArrayList<String> local = new ArrayList<>();
        ArrayList<String> remote = new ArrayList<>();
        // At most one channel is listed. Local Wi-Fi maps to TCP and local BLE to BLE. Remote-only
        // maps to MQTT or HTTP, depending on whether MQTT control is enabled. Any other status
        // leaves both lists empty.
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            local.add(CommunicationChannels.TCP.name());
        } else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            local.add(CommunicationChannels.BLE.name());
        } else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            remote.add(ConnectionManager.getCurrent().isMqttControlEnable() ? CommunicationChannels.MQTT.name() : CommunicationChannels.HTTP.name());
        }
        bean.setLocalCommunicationChannels(local);
        bean.setRemoteCommunicationChannels(remote);
        return bean;
    }

    /** ConnectionManager's devices changed: the Flutter pages get all of them again. */
    @Override
    public void update(Observable observable, Object type) {
        // Every device is sent again as a map, not only the one that changed. The notification's
        // type argument is not read.
        ArrayList<Object> devices = new ArrayList<>();
        for (BaseDeviceInfo device : ConnectionManager.getCurrent().getDevices()) {
            devices.add(toBean(device).toMap());
        }
        ControlMessages.DeviceStateUpdateAgreementBean update = new ControlMessages.DeviceStateUpdateAgreementBean();
        update.setDevices(devices);
        callbackApi.onDeviceUpdate(update, reply -> {
        });
    }
}
