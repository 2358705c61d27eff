/*
 * Declares the operations of a Bluetooth session with a Wi-Fi device: connecting and closing,
 * sending command bytes, querying network, router and Wi-Fi details, and configuring Wi-Fi
 * credentials or a remote endpoint. Most results arrive through a success receiver or an error
 * receiver rather than as a return value.
 */
package ble.session;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;

import java.util.HashMap;
import java.util.List;

import callback.ValueReceiver;
import function.Transformer;

public interface WifiRouterApi {
    void sendCommand(byte[] data);

    void disconnectDevice(ValueReceiver<Void> callback);

    void queryNetworkType(int type, ValueReceiver<String> successCallback, ValueReceiver<Throwable> errorCallback);

    void sendControl(byte[] data, ValueReceiver<byte[]> successCallback, ValueReceiver<Throwable> errorCallback);

    void queryWifiNetwork(ValueReceiver<WifiNetworkInfo> successCallback, ValueReceiver<Throwable> errorCallback);

    Response<String> sendSync(byte[] data);

    void listRouters(ValueReceiver<List<BLERouterWifiInfo>> successCallback, ValueReceiver<Throwable> errorCallback);

    void close();

    /**
     * WifiRouterClient calls this listener with false on disconnect and true when the link is
     * ready, and drops it once it returns true.
     */
    void setDisconnectListener(Transformer<Boolean, Boolean> listener);

    void connect();

    void queryRouterInfo(ValueReceiver<HashMap<String, Object>> successCallback, ValueReceiver<Throwable> errorCallback);

    void configureRemote(String remoteSpec, String uuid, int appFlag, ValueReceiver<String> successCallback, ValueReceiver<Throwable> errorCallback);

    void configureWifi(String ssid, String password, int type, ValueReceiver<WifiState> successCallback, ValueReceiver<Throwable> errorCallback);

    void resetDevice();
}
