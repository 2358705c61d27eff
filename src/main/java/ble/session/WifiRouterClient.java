/*
 * Implements WifiRouterApi over one lazily built BleDeviceClient for the given device. connect
 * must run first; until then, and again after close, the methods that talk to the device find no
 * client and report that through their error receiver, a log line or a null result. Most queries
 * send a numbered Request with a timeout, have the reply decoded into a typed Response and pass
 * its payload to the success receiver, while failures go to the error receiver. Methods that touch
 * the client or the listener lock on the instance, and the connection callbacks take the same
 * lock.
 */
package ble.session;

import android.util.Log;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.ConfigureParams;
import com.example.blelibrary.protocol.OldBLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Request;
import com.example.blelibrary.protocol.standard.Response;
import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.Control;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.NetworkType;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.RemoteInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import bleclient.BleDeviceClient;
import bleclient.ConnectionListener;
import callback.ValueReceiver;
import function.Transformer;
import observers.ResultObserver;
import util.HexUtils;

public class WifiRouterClient implements WifiRouterApi {
    private static final String TAG = "sa.d";
    /**
     * One-shot link listener: cleared once it returns true, and on close.
     */
    private Transformer<Boolean, Boolean> disconnectListener;
    /**
     * Null before connect and after close; checkClient tests it before each use.
     */
    private BleDeviceClient remoteClient;
    private LEDNetWFDevice device;

    public WifiRouterClient(LEDNetWFDevice device) {
        this.device = device;
    }

    /**
     * When no client exists, the RuntimeException reaches errorCallback synchronously, inside the
     * caller's lock, before this returns false.
     */
    private boolean checkClient(ValueReceiver<Throwable> errorCallback) {
        if (remoteClient != null) {
            return true;
        }
        errorCallback.accept(new RuntimeException("Not found device client."));
        return false;
    }

    /**
     * Log sink for sendCommand when no client exists; requireNonNull would throw on a null
     * message, but the only throwable passed here carries checkClient's fixed message.
     */
    private static void logThrowableError(Throwable error) {
        Log.e(TAG, Objects.requireNonNull(error.getMessage()));
    }

    /**
     * Turns a missing client into a plain null result so disconnectDevice's callback still fires;
     * the error itself is dropped.
     */
    private static void passNull(ValueReceiver callback, Throwable error) {
        callback.accept((Object) null);
    }

    private static void logThrowable(Throwable error) {
        Log.e(TAG, Objects.requireNonNull(error.getMessage()));
    }

    @Override
    public void connect() {
        // A second call keeps the existing client; a new one is built only after close has cleared
        // it.
        synchronized (this) {
            if (remoteClient != null) {
                return;
            }
            remoteClient = new BleDeviceClient(App.getInstance(), device.getAddress(), device.getName());
            // onConnected is ignored, so the listener only hears about disconnect and ready
            // events.
            remoteClient.setConnectionListener(new ConnectionListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnect() {
                    // Takes the outer lock so setDisconnectListener or close cannot swap the
                    // listener mid-call; it is told false here, and a true return removes it.
                    synchronized (WifiRouterClient.this) {
                        if (WifiRouterClient.this.disconnectListener != null && ((Boolean) WifiRouterClient.this.disconnectListener.apply(Boolean.FALSE)).booleanValue()) {
                            WifiRouterClient.this.disconnectListener = null;
                        }
                    }
                }

                @Override
                public void onReady() {
                    synchronized (WifiRouterClient.this) {
                        // Ready reports true; as on disconnect, a listener that returns true is
                        // removed and hears no later events.
                        if (WifiRouterClient.this.disconnectListener != null && ((Boolean) WifiRouterClient.this.disconnectListener.apply(Boolean.TRUE)).booleanValue()) {
                            WifiRouterClient.this.disconnectListener = null;
                        }
                    }
                }
            });
            remoteClient.connect();
        }
    }

    @Override
    public void queryWifiNetwork(final ValueReceiver<WifiNetworkInfo> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                // Request code 4 with an empty body; the TypeToken subclass keeps the generic type
                // so Gson can decode the reply as Response<WifiNetworkInfo>.
                remoteClient.request(new Request<>(4, ""), 5000, new com.google.gson.reflect.TypeToken<Response<WifiNetworkInfo>>() {
                }).subscribe(new ResultObserver<Response<WifiNetworkInfo>>() {
                    @Override
                    public void onError(Throwable error) {
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(Response<WifiNetworkInfo> response) {
                        successCallback.accept(response.getPayload());
                    }
                });
            }
        }
    }

    @Override
    public void listRouters(final ValueReceiver<List<BLERouterWifiInfo>> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                remoteClient.queryRouterList().subscribe(new ResultObserver<List<OldBLERouterWifiInfo>>() {
                    @Override
                    public void onError(Throwable error) {
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(List<OldBLERouterWifiInfo> list) {
                        // Each legacy entry is converted with transNew in list order; an empty
                        // reply yields an empty list.
                        ArrayList routers = new ArrayList();
                        for (OldBLERouterWifiInfo oldInfo : list) {
                            routers.add(oldInfo.transNew());
                        }
                        successCallback.accept(routers);
                    }
                });
            }
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            // Releasing and nulling the client lets a later connect build a fresh one; the
            // listener is dropped too and must be set again. Closing twice does nothing.
            if (remoteClient != null) {
                remoteClient.release();
                remoteClient = null;
                disconnectListener = null;
            }
        }
    }

    @Override
    public void setDisconnectListener(Transformer<Boolean, Boolean> listener) {
        synchronized (this) {
            disconnectListener = listener;
        }
    }

    @Override
    public void queryRouterInfo(final ValueReceiver<HashMap<String, Object>> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                remoteClient.request(new Request<>(2, ""), 5000, new com.google.gson.reflect.TypeToken<Response<HashMap<String, Object>>>() {
                }).subscribe(new ResultObserver<Response<HashMap<String, Object>>>() {
                    @Override
                    public void onError(Throwable error) {
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(Response<HashMap<String, Object>> response) {
                        successCallback.accept(response.getPayload());
                    }
                });
            }
        }
    }

    @Override
    public Response<String> sendSync(byte[] data) {
        return null;
    }

    @Override
    public void sendControl(byte[] data, final ValueReceiver<byte[]> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                // Same request code 3 as sendCommand, but it waits for the reply with a timeout of
                // 3000 instead of the 5000 used elsewhere.
                remoteClient.request(new Request<>(3, new Control(data)), 3000, new com.google.gson.reflect.TypeToken<Response<Control>>() {
                }).subscribe(new ResultObserver<Response<Control>>() {
                    @Override
                    public void onError(Throwable error) {
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(Response<Control> response) {
                        // The reply carries its data as a hex string, turned back into bytes here.
                        successCallback.accept(HexUtils.hexToBytes(response.getPayload().getHex()));
                    }
                });
            }
        }
    }

    @Override
    public void configureRemote(String remoteSpec, String uuid, int appFlag, final ValueReceiver<String> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                // 格式为 "前缀,端口,主机"
                int lastComma = remoteSpec.lastIndexOf(",");
                // For "pre,8899,host" the port text is "8899" and the host "host". With fewer than
                // two commas substring throws, and with more than three fields the port text keeps
                // an inner comma and parseInt throws; those exceptions, like a non-numeric port,
                // leave this method directly instead of reaching errorCallback.
                String portText = remoteSpec.substring(remoteSpec.indexOf(",") + 1, lastComma);
                String remoteHost = remoteSpec.substring(lastComma + 1);
                // retry(2) resubscribes up to two more times after a failure, so errorCallback
                // receives only the error of the last attempt.
                remoteClient.request(new Request<>(1, new RemoteInfo(remoteHost, Integer.parseInt(portText), "")), 5000, new com.google.gson.reflect.TypeToken<Response<String>>() {
                }).retry(2L).subscribe(new ResultObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable error) {
                        Log.i(WifiRouterClient.TAG, String.valueOf(error.getMessage()));
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        successCallback.accept(response.getPayload());
                    }
                });
            }
        }
    }

    @Override
    public void resetDevice() {
        synchronized (this) {
            // Errors are only logged; request code 7 is sent without waiting for a reply, and
            // nothing reaches the caller.
            if (checkClient(e -> logThrowable(e))) {
                remoteClient.send(new Request<>(7, "")).execute();
            }
        }
    }

    @Override
    public void configureWifi(String ssid, String password, int type, final ValueReceiver<WifiState> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                // The SSID goes out as UTF-8 bytes while the password stays a String; the result
                // arrives as a WifiState, not wrapped in a Response.
                remoteClient.configure(new ConfigureParams(ssid.getBytes(StandardCharsets.UTF_8), password, type)).subscribe(new ResultObserver<WifiState>() {
                    @Override
                    public void onError(Throwable error) {
                        Log.i(TAG, " e " + error.getMessage());
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(WifiState wifiState) {
                        successCallback.accept(wifiState);
                    }
                });
            }
        }
    }

    @Override
    public void sendCommand(byte[] data) {
        synchronized (this) {
            if (checkClient(e -> logThrowableError(e))) {
                // Same code 3 as sendControl, but the reply goes to a bare ResultObserver, so the
                // caller gets nothing back.
                remoteClient.send(new Request<>(3, new Control(data))).subscribe(new ResultObserver<>());
            }
        }
    }

    @Override
    public void disconnectDevice(final ValueReceiver<Void> callback) {
        synchronized (this) {
            if (checkClient(e -> passNull(callback, e))) {
                // The callback gets null on success and on failure alike, so callers learn only
                // that the attempt ended; the client stays set until close.
                remoteClient.disconnect().subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onError(Throwable error) {
                        Log.i(TAG, " disconnect " + error.getMessage());
                        callback.accept(null);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        callback.accept(null);
                    }
                });
            }
        }
    }

    @Override
    public void queryNetworkType(int type, final ValueReceiver<String> successCallback, final ValueReceiver<Throwable> errorCallback) {
        synchronized (this) {
            if (checkClient(errorCallback)) {
                remoteClient.request(new Request<>(8, new NetworkType(2)), 5000, new com.google.gson.reflect.TypeToken<Response<String>>() {
                }).subscribe(new ResultObserver<Response<String>>() {
                    @Override
                    public void onError(Throwable error) {
                        errorCallback.accept(error);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        successCallback.accept(response.getPayload());
                    }
                });
            }
        }
    }
}
