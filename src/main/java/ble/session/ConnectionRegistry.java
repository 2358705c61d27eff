/*
 * Keeps one WifiRouterApi per device MAC in process-wide static maps, split by BLE version.
 * Versions above 1 get a BleRouterClient and the rest get a WifiRouterClient. getOrCreateClient
 * reuses or creates a client, and getClient only looks one up. removeClient and disconnectDevice
 * drop and close one client, and disconnectAll closes all of them without removing them. All map
 * access happens under the class lock, so a lookup and its insert or removal happen as one step.
 */
package ble.session;

import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionRegistry {

    private static final String TAG = "sa.l";

    /**
     * Clients for devices whose getBleVersion() is above 1, keyed by MAC. The map is a
     * ConcurrentHashMap, yet every access here also holds the class lock.
     */
    private static final Map<String, WifiRouterApi> routerClients = new ConcurrentHashMap<>();

    /**
     * Clients for version 1 or lower, keyed the same way. A MAC can sit in both maps if it is seen
     * with different versions.
     */
    private static final Map<String, WifiRouterApi> plainClients = new ConcurrentHashMap<>();


    public static void disconnectAll() {
        synchronized (ConnectionRegistry.class) {
            // Entries are closed but left in both maps, so getOrCreateClient hands back the same
            // instance afterwards. For a BleRouterClient, close only clears its session, and a
            // later connect() builds a new one.
            for (Map.Entry<String, WifiRouterApi> entry : routerClients.entrySet()) {
                entry.getValue().close();
                Log.e(TAG, "disconnect " + entry.getKey());
            }

            for (Map.Entry<String, WifiRouterApi> entry : plainClients.entrySet()) {
                entry.getValue().close();
                Log.e(TAG, "disconnect " + entry.getKey());
            }
        }
    }

    public static void disconnectDevice(LEDNetWFDevice device) {
        removeClient(device.getMacAddress(), device.getBleVersion());
    }

    /**
     * mac is the key and bleVersion picks the map, split the same way as getOrCreateClient. An
     * unknown mac does nothing.
     */
    public static void removeClient(String mac, int bleVersion) {
        WifiRouterApi client = null;
        synchronized (ConnectionRegistry.class) {
            if (bleVersion > 1) {
                client = routerClients.get(mac);
                routerClients.remove(mac);
            } else {
                client = plainClients.get(mac);
                plainClients.remove(mac);
            }
            // close runs inside the class lock. A concurrent getOrCreateClient for this MAC waits,
            // then creates a new client.
            if (null != client) {
                client.close();
            }
        }
    }

    public static WifiRouterApi getOrCreateClient(LEDNetWFDevice device) {
        synchronized (ConnectionRegistry.class) {
            // Example: version 2 returns or stores a BleRouterClient in routerClients, while
            // version 1 or 0 uses a WifiRouterClient in plainClients. Repeated calls with the same
            // MAC and version return the same instance.
            if (device.getBleVersion() > 1) {
                WifiRouterApi wifiClient = routerClients.get(device.getMacAddress());
                if (null != wifiClient) {
                    return wifiClient;
                } else {
                    wifiClient = new BleRouterClient(device);
                    routerClients.put(device.getMacAddress(), wifiClient);
                    return wifiClient;
                }
            } else {
                WifiRouterApi wifiClient = plainClients.get(device.getMacAddress());
                if (null != wifiClient) {
                    return wifiClient;
                } else {
                    wifiClient = new WifiRouterClient(device);
                    plainClients.put(device.getMacAddress(),wifiClient);
                    return wifiClient;
                }
            }
        }
    }

    /**
     * Lookup only. It returns null when the map chosen by bleVersion holds no client for the MAC,
     * and it never creates one.
     */
    public static WifiRouterApi getClient(String mac, int bleVersion) {
        synchronized (ConnectionRegistry.class) {
            if (bleVersion > 1) {
                return routerClients.get(mac);
            } else {
                return plainClients.get(mac);
            }
        }
    }
}
