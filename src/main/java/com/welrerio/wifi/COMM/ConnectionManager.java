package com.welrerio.wifi.COMM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceFactory;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.storage.DeviceNameStore;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cloud.CloudApi;
import app.timer.CommandBuilder;
import app.timer.TimerCommands;
import britetec.device.ConnectionFactory;
import io.reactivex.schedulers.Schedulers;
import mqtt.MqttManager;
import network.WifiIpReader;
import o9.ResponseDispatcher;
import settings.AppSettings;
import utils.AppLog;
import welrerio.wifi.library.model.Module;
import z1.HexUtils;

/**
 * The devices the app knows, created by App and reached as getCurrent() / getInstance(). It finds
 * devices on the Wi-Fi's LAN (DeviceDiscover), reads each one's state to learn its type and
 * protocol, opens a controller for it through ConnectionFactory and keeps its state and connection
 * status as the controller reports them. Observers are told NotifyChangedType values; they are
 * notified on the main thread.
 */
public class ConnectionManager extends Observable
        implements LedDeviceController.DeviceControllerListener, DeviceDiscover.DiscoverListener {

    public enum NotifyChangedType {
        NotifyChangedType_DeviceListChanged, NotifyChangedType_DeviceStateChanged
    }

    private static final int STATE_QUERY_TIMEOUT = 3000;
    private static ConnectionManager current;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseDeviceInfo> devices = new CopyOnWriteArrayList<>();
    /** Controllers by MAC address. */
    private final Map<String, LedDeviceController> clients = new ConcurrentHashMap<>();
    /** MACs whose state is being read (main thread only). */
    private final HashSet<String> pending = new HashSet<>();
    private DeviceDiscover discover;
    private boolean musicMode;
    protected volatile boolean mqttControlEnable;

    public ConnectionManager(Context context) {
        this.context = context;
        current = this;
    }

    public static ConnectionManager getCurrent() {
        return current;
    }

    public static ConnectionManager getInstance() {
        return current;
    }

    /** The logged-in account's uniID ("" when none), as the log-in stored it. */
    public String getUserUniId() {
        return AppSettings.getInstance().getString("AccountUserUniID", "");
    }

    /** Looks for devices on the LAN of the phone's Wi-Fi (nothing without Wi-Fi) and in the cloud. */
    public void startDiscovery() {
        loadRemoteDevices();
        WifiIpReader wifi = new WifiIpReader(context);
        if (!wifi.isWifiConnected()) {
            AppLog.log("ConnectionManager: no Wi-Fi, no discovery");
            return;
        }
        if (discover != null) {
            discover.abort();
        }
        discover = new DeviceDiscover(wifi.getIpAddress());
        discover.setListener(this);
        try {
            discover.startDeepScan();
        } catch (SocketException e) {
            AppLog.log("ConnectionManager discovery: " + e);
        }
    }

    /** Learns the logged-in account's devices from the cloud (nothing without an account). */
    public void loadRemoteDevices() {
        if (AppSettings.getInstance().getToken().isEmpty()) {
            return;
        }
        CloudApi.fetchMyDevices().subscribe(this::addRemoteDevices,
                e -> AppLog.log("ConnectionManager cloud devices: " + e.getMessage()));
        if (!mqttControlEnable) {
            // remote devices are then controlled over MQTT, logged in with what the cloud hands out
            CloudApi.fetchMqttLoginInfo().observeOn(Schedulers.io()).subscribe(info -> {
                MqttManager.getInstance().login(info);
                mqttControlEnable = true;
            }, e -> AppLog.log("ConnectionManager MQTT login: " + e.getMessage()));
        }
    }

    /** Devices no LAN connection holds: remote-only with the cloud's state when online, else offline. */
    private void addRemoteDevices(List<SOModuleItem> items) {
        for (SOModuleItem item : items) {
            BaseDeviceInfo known = findDeviceInfoByMacAddress(item.macAddress);
            if (known != null && clients.containsKey(known.getMacAddress())) {
                known.setName(item.deviceName);
                continue;
            }
            DeviceState state = item.stateHex == null ? null : CommandBuilder.DeviceStates.parse(HexUtils.fromHex(item.stateHex), true);
            BaseDeviceInfo device = known != null ? known
                    : DeviceFactory.createDevice(state != null ? state.getDeviceType() : item.deviceType, null);
            device.setMacAddress(item.macAddress);
            device.setModuleCode(item.moduleID);
            device.setName(item.deviceName);
            if (state != null) {
                device.setDeviceState(state);
            }
            device.setConnectionStatus(item.online && state != null
                    ? BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly : BaseDeviceInfo.ConnectionStatus.Offline);
            if (known == null) {
                devices.add(device);
            }
        }
        notifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
    }

    @Override
    public void onProgressChanged(DeviceDiscover discoverer, int progress) {
    }

    @Override
    public void onScanFinished(DeviceDiscover discoverer, HashMap<String, Module> modules) {
        // frees the scan's socket
        discoverer.abort();
        notifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
    }

    /** A module answered: unless it has a controller at that address, read its state, then connect. */
    @Override
    public void onFoundModule(DeviceDiscover discoverer, Module module) {
        String mac = module.getMacAddress();
        LedDeviceController client = clients.get(mac);
        if (pending.contains(mac) || client != null && client.getIp().equals(module.getIpAddress())) {
            return;
        }
        pending.add(mac);
        new Thread(() -> {
            DeviceState state = TimerCommands.getDeviceStateByAddress(module.getIpAddress(), STATE_QUERY_TIMEOUT).getResult();
            mainHandler.post(() -> {
                pending.remove(mac);
                if (state != null) {
                    addDevice(module, state);
                }
            });
        }, "device-state").start();
    }

    private void addDevice(Module module, DeviceState state) {
        BaseDeviceInfo known = findDeviceInfoByMacAddress(module.getMacAddress());
        BaseDeviceInfo device = DeviceFactory.createDevice(state.getDeviceType(), known);
        if (known != null && known.getClass() == device.getClass()) {
            // the same object stays, so that screens holding it keep controlling the device
            device = known;
        } else {
            // "" when the phone keeps no name, which getName treats as none
            device.setName(DeviceNameStore.getName(module.getMacAddress()));
        }
        device.setIpAddress(module.getIpAddress());
        device.setMacAddress(module.getMacAddress());
        device.setModuleCode(module.getType());
        device.setDeviceState(state);
        if (known != null) {
            devices.set(devices.indexOf(known), device);
        } else {
            devices.add(device);
        }
        open(device);
        notifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
    }

    private void open(BaseDeviceInfo device) {
        close(clients.remove(device.getMacAddress()));
        LedDeviceController client = ConnectionFactory.createConnection(device.getAddress(), device);
        client.setListener(this);
        clients.put(device.getMacAddress(), client);
        client.connect();
    }

    private static void close(LedDeviceController client) {
        if (client != null) {
            client.setListener(null);
            client.aborted = true;
            client.closeClient();
        }
    }

    /** Opens a new connection to a known device; one not known yet (just set up) is looked for on the LAN. */
    public void connect(String mac) {
        BaseDeviceInfo device = findDeviceInfoByMacAddress(mac);
        if (device == null) {
            startDiscovery();
        } else if (device.getAddress() != null) {
            open(device);
        }
    }

    public void closeConnections() {
        if (discover != null) {
            discover.abort();
        }
        for (LedDeviceController client : clients.values()) {
            close(client);
            client.getDeviceInfo().setConnectionStatus(BaseDeviceInfo.ConnectionStatus.Offline);
        }
        clients.clear();
    }

    public List<BaseDeviceInfo> getDevices() {
        return new ArrayList<>(devices);
    }

    public BaseDeviceInfo findDeviceInfoByMacAddress(String mac) {
        for (BaseDeviceInfo device : devices) {
            if (device.getMacAddress().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    public LedDeviceController getClient(BaseDeviceInfo device) {
        return clients.get(device.getMacAddress());
    }

    /** Sends a plain message to a connected device (its controller frames it where needed). */
    public void sendCommand(BaseDeviceInfo device, byte[] command) {
        LedDeviceController client = getClient(device);
        if (client != null) {
            client.sendPacket(command);
        }
    }

    /** While music mode streams colours the controllers stop polling the state. */
    public void changeMusicMode(boolean on) {
        musicMode = on;
        for (LedDeviceController client : clients.values()) {
            if (on) {
                client.cancelPolling();
            } else if (client.isReady()) {
                client.startPolling();
            }
        }
    }

    public boolean isMqttControlEnable() {
        return mqttControlEnable;
    }

    @Override
    public void onStateChanged(LedDeviceController controller, DeviceState state) {
        updateState(controller, state);
        if (musicMode) {
            controller.cancelPolling();
        }
    }

    @Override
    public void onDisconnected(LedDeviceController controller) {
        setOffline(controller);
    }

    @Override
    public void onTimeout(LedDeviceController controller) {
        setOffline(controller);
    }

    /** Hands replies to waiting requests (SessionChannel); a state reply also updates the device. */
    @Override
    public void onDataReceived(LedDeviceController controller, byte[] data, int length) {
        ResponseDispatcher.getInstance().dispatch(controller.getDeviceInfo(), data, length);
        DeviceState state = CommandBuilder.DeviceStates.parse(data, false);
        if (state != null) {
            updateState(controller, state);
        }
    }

    @Override
    public void onStateConfirmed(LedDeviceController controller, DeviceState state) {
        updateState(controller, state);
    }

    private void updateState(LedDeviceController controller, DeviceState state) {
        BaseDeviceInfo device = controller.getDeviceInfo();
        if (clients.get(device.getMacAddress()) != controller) {
            return;
        }
        boolean changed = device.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                || !state.equals(device.getStateInfo());
        device.setDeviceState(state);
        device.setConnectionStatus(BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi);
        if (changed) {
            notifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
        }
    }

    private void setOffline(LedDeviceController controller) {
        BaseDeviceInfo device = controller.getDeviceInfo();
        if (clients.remove(device.getMacAddress(), controller)) {
            device.setConnectionStatus(BaseDeviceInfo.ConnectionStatus.Offline);
            notifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
        }
    }

    private void notifyChanged(NotifyChangedType type) {
        setChanged();
        notifyObservers(type);
    }
}
