/*
 * Runs one BLE session to a scanned LEDNetWFDevice and carries the WifiRouterApi requests over it.
 * connect() starts a BleClient whose listener builds requestInterface from a BleInterfaceProxy
 * once the link is up. Each request method first checks both fields through ensureConnected; if
 * either is missing, it reports a RuntimeException to its error handler. Replies arrive through
 * Observers and reach the caller as payloads, except that sendSync blocks on a Waiter and
 * configureWifi sends the router config and then polls the Wi-Fi state. Fields are read and
 * written under the instance lock, and close() clears the session so the next connect() starts
 * over.
 */
package ble.session;

import android.util.Log;

import com.example.blelibrary.client.BleConnection;
import com.example.blelibrary.client.BleInterfaceProxy;
import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.CloudParam;
import com.example.blelibrary.protocol.ConfigRouterParam;
import com.example.blelibrary.protocol.SwitchNetworkType;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;
import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DeviceSetup.ble.device.RequestInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import j2.ConnectionListener;

import k.Mapper;

import k2.BleClient;

import n2.Observer;
import n2.Single;
import n2.Waiter;

import u0.Callback;

import ue.Emitter;

import x9.AppLog;

import z1.HexUtils;

public class BleRouterClient implements WifiRouterApi {

    private static final String TAG = "sa.k";

    /**
     * Set by connect() and cleared by close(). When it is non-null while requestInterface is still
     * null, a client has been started but onConnected has not run yet.
     */
    private BleConnection bleClient = null;

    /**
     * Created in onConnected and used by every request. ensureConnected treats this field and
     * bleClient, both non-null, as the sign of a live session.
     */
    private RequestInterface requestInterface = null;

    private LEDNetWFDevice device;

    /**
     * Fed true on connect and false on disconnect. It is not cleared by close(), so it survives
     * into the next session.
     */
    private Mapper<Boolean, Boolean> readyCallback;

    public BleRouterClient(LEDNetWFDevice device) {
        this.device = device;
    }

    public BleConnection getBleClient() {
        return this.bleClient;
    }

    @Override
    public void connect() {
        // Both fields set means a session is ready. Otherwise a new client is built and started,
        // and a client still connecting is disconnected first.
        synchronized (this) {
            if (null != bleClient && null != requestInterface) {
                return;
            }
            if (null != bleClient) {
                // The old client is disconnected before the field is overwritten, so the instance
                // holds one BleClient at a time.
                bleClient.disconnect();
            }
            bleClient = new BleClient(App.getAppContext(), device.getBluetoothDevice());

            // Both callbacks take the instance lock, as the request methods do, before they touch
            // requestInterface or readyCallback.
            bleClient.setListener(new ConnectionListener() {

                @Override
                public void onConnected() {
                    synchronized (BleRouterClient.this) {
                        // A repeated onConnected keeps the existing proxy instead of building a
                        // second one.
                        if (null == requestInterface) {
                            BleInterfaceProxy interfaceProxy = new BleInterfaceProxy(bleClient);
                            requestInterface = interfaceProxy.getInterface(RequestInterface.class);
                        }
                        if (null != readyCallback) {
                            // The return value sets the callback's lifetime. true drops it, so it
                            // fires once. false keeps it for later connect or disconnect events.
                            if (readyCallback.apply(true)) {
                                readyCallback = null;
                            }
                        }
                    }
                }

                @Override
                public void onDisconnect() {

                    synchronized (BleRouterClient.this) {

                        // A disconnect leaves bleClient and requestInterface set. Request methods
                        // therefore still pass ensureConnected until close() runs.
                        if (null != readyCallback) {
                            if (readyCallback.apply(false)) {
                                readyCallback = null;
                            }
                        }
                    }
                }
            });

            // connect() returns right after start. Readiness is only signalled later through the
            // listener, so requests made before onConnected fail in ensureConnected.
            bleClient.start(true);
        }
    }

    @Override
    public void queryWifiNetwork(Callback<WifiNetworkInfo> success, Callback<Throwable> error) {
        synchronized (this) {
            // ensureConnected has already passed the failure to error, so the method only returns.
            if (!ensureConnected(error)) {
                return;
            }
            // Success receives the payload of each reply, not the Response wrapper.
            // queryWifiNetwork and configureRemote apply timeout(2L), and listRouters applies
            // timeout(5L). queryRouterInfo, sendControl and queryNetworkType apply no timeout.
            requestInterface.checkNetwork(7, "").timeout(2L).subscribe(new Observer<Response<WifiNetworkInfo>>() {

                @Override
                public void onError(Throwable e) {
                    Log.i(TAG, " e " + e.getMessage());
                    error.accept(e);
                }

                @Override
                public void onNext(Response<WifiNetworkInfo> wifiNetworkInfoResponse) {
                    success.accept(wifiNetworkInfoResponse.getPayload());
                }
            });
        }
    }

    @Override
    public void listRouters(Callback<List<BLERouterWifiInfo>> success, Callback<Throwable> error) {
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            requestInterface.wifiList(1, 5000, "").timeout(5L).subscribe(new Observer<Response<List<BLERouterWifiInfo>>>() {

                @Override
                public void onError(Throwable e) {
                    Log.i(TAG, " onError : " + e.hashCode() + " e " + e.getMessage());
                    error.accept(e);
                }

                @Override
                public void onNext(Response<List<BLERouterWifiInfo>> response) {
                    success.accept(response.getPayload());
                }
            });
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (null != bleClient) {
                bleClient.disconnect();
                bleClient = null;
                requestInterface = null;
            }
        }
    }

    @Override
    public void setDisconnectListener(Mapper<Boolean, Boolean> listener) {

        synchronized (this) {
            readyCallback = listener;
        }
    }

    @Override
    public void queryRouterInfo(Callback<HashMap<String, Object>> success, Callback<Throwable> error) {
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            requestInterface.checkLog(6, "").subscribe(new Observer<Response<HashMap<String, Object>>>() {

                @Override
                public void onError(Throwable e) {
                    error.accept(e);
                }

                @Override
                public void onNext(Response<HashMap<String, Object>> hashMapResponse) {
                    success.accept(hashMapResponse.getPayload());
                }
            });
        }
    }

    @Override
    public Response<String> sendSync(byte[] values) {
        synchronized (this) {
            // When not connected, the failure is only logged and the caller gets null.
            if (!ensureConnected(BleRouterClient::logRequestError)) {
                return null;
            }
            // The Waiter turns the asynchronous reply into a return value. The instance lock stays
            // held during await, so other methods on this client wait until it returns.
            Waiter<Response<String>> waiter = new Waiter<>();
            requestInterface.request(10, values).subscribe(new Observer<Response<String>>() {
                @Override
                public void onError(Throwable e) {
                    waiter.setError(e);
                }

                @Override
                public void onNext(Response<String> response) {
                    waiter.setResult(response);
                }
            });
            try {
                // Anything await throws is logged and turned into null. Callers therefore see null
                // both for a failed request and for no connection.
                return waiter.await(5000);
            } catch (Throwable throwable) {
                Log.i(TAG, " e " + throwable.getMessage());
                return null;
            }
        }
    }

    @Override
    public void sendControl(byte[] values, Callback<byte[]> success, Callback<Throwable> error) {
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            requestInterface.request(10, values).subscribe(new Observer<Response<String>>() {
                @Override
                public void onError(Throwable e) {
                    error.accept(e);
                }

                @Override
                public void onNext(Response<String> response) {
                    // Unlike sendSync, the reply payload is converted with HexUtils.hexToBytes
                    // before it reaches success.
                    success.accept(HexUtils.hexToBytes(response.getPayload()));
                }
            });
        }
    }

    @Override
    public void configureRemote(String server, String uuid, int appFlag, Callback<String> success, Callback<Throwable> error) {
        // This log line runs before the connection check, so it appears even when the request is
        // not sent.
        AppLog.log(TAG, "AppFlagForRemoteTCP configCloud uuid=" + uuid + ",appFlag=" + appFlag);
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            // server is comma separated: the port sits between the first and last comma, the host after the last one
            int lastComma = server.lastIndexOf(",");
            // Example: "tcp,8816,host" gives indexOf 3 and lastComma 8, so portString is "8816"
            // and serverIp is "host". With only one comma, the start index passes lastComma and
            // substring throws. That exception, and a NumberFormatException from a non-numeric
            // port, reach the caller directly rather than error.
            String portString = server.substring(server.indexOf(",") + 1, lastComma);
            String serverIp = server.substring(lastComma + 1);
            // The appFlag argument goes into the last CloudParam field. It is separate from the port
            // parsed out of server.
            requestInterface.configCloud(5, new CloudParam(serverIp, Integer.parseInt(portString), uuid, appFlag)).timeout(2L).subscribe(new Observer<Response<String>>() {
                @Override
                public void onError(Throwable e) {
                    error.accept(e);
                }

                @Override
                public void onNext(Response<String> response) {
                    success.accept(response.getPayload());
                }
            });
        }
    }

    @Override
    public void resetDevice() {
        synchronized (this) {
            if (!ensureConnected(BleRouterClient::logResetError)) {
                return;
            }
            // The returned value is ignored, so no reply or error from the reset reaches this
            // class.
            requestInterface.resetDevice(8, "");
        }
    }

    @Override
    public void configureWifi(String ssid, String password, int type, Callback<WifiState> success, Callback<Throwable> error) {
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            // configureRouterAndPoll runs inside Single.create. Its emitter's onNext or onError
            // ends up in success or error.
            Single.create(emitter -> configureRouterAndPoll(ssid, password, emitter)).subscribe(new Observer<WifiState>() {
                @Override
                public void onError(Throwable e) {
                    error.accept(e);
                }

                @Override
                public void onNext(WifiState wifiState) {
                    success.accept(wifiState);
                }
            });

        }
    }

    /**
     * No reply is observed, as in resetDevice. When not connected, the failure is only logged.
     */
    @Override
    public void sendCommand(byte[] values) {
        synchronized (this) {
            if (!ensureConnected(BleRouterClient::logControlError)) {
                return;
            }
            requestInterface.control(11, values);
        }
    }

    @Override
    public void disconnectDevice(Callback<Void> result) {
        synchronized (this) {
            // completeWithNull drops the error and passes null. result therefore receives null
            // both when not connected and after the request is sent, and callers cannot tell the
            // two apart.
            if (!ensureConnected(e -> completeWithNull(result, e))) {
                return;
            }
            // No reply is observed. result is called right away, and the session fields stay set
            // until close().
            requestInterface.disconnect(2, "");
            result.accept(null);
        }
    }

    @Override
    public void queryNetworkType(int type, Callback<String> success, Callback<Throwable> error) {
        synchronized (this) {
            if (!ensureConnected(error)) {
                return;
            }
            requestInterface.switchNetType(9, new SwitchNetworkType(type)).subscribe(new Observer<Response<String>>() {
                @Override
                public void onError(Throwable e) {
                    error.accept(e);
                }

                @Override
                public void onNext(Response<String> response) {
                    success.accept(response.getPayload());
                }
            });
        }
    }

    /**
     * Must be called with the instance lock held, as every caller does. When either field is null,
     * it passes a RuntimeException with a fixed message to error and returns false.
     */
    private boolean ensureConnected(Callback<Throwable> error) {
        if (null == requestInterface || null == bleClient) {
            error.accept(new RuntimeException("Not found device request interface."));
            return false;
        }
        return true;
    }

    /**
     * This method and the two below serve only as ensureConnected fallbacks. There the message is
     * the fixed non-null text, so requireNonNull passes.
     */
    private static void logRequestError(Throwable e) {
        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
    }

    private static void logResetError(Throwable e) {
        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
    }

    private static void logControlError(Throwable e) {
        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
    }

    private static void completeWithNull(Callback<Void> callback, Throwable error) {
        callback.accept(null);
    }

    private void configureRouterAndPoll(String ssid, String password, Emitter<WifiState> emitter) throws InterruptedException {
        // The configRouter reply goes to a bare Observer and is not checked. The outcome comes
        // only from the wifiState poll below.
        requestInterface.configRouter(4, 10000, new ConfigRouterParam(ssid, password)).subscribe(new Observer<>());
        // If all 30 rounds report 2 or 3, the poll ends with an error.
        for (int i = 0; i < 30; i++) {
            // Each round sends one wifiState request and blocks on a new Waiter for that round's
            // reply.
            Waiter<Response<WifiState>> waiter = new Waiter<>();
            requestInterface.wifiState(3, "").subscribe(new Observer<Response<WifiState>>() {
                @Override
                public void onError(Throwable e) {
                    Log.i(TAG, " onError " + e.getMessage());
                    waiter.setError(e);
                }

                @Override
                public void onNext(Response<WifiState> response) {
                    waiter.setResult(response);
                }
            });
            try {
                // A failed request, or anything thrown while reading the payload, goes to the
                // catch below and ends the poll through emitter.onError.
                WifiState payload = waiter.await(10000).getPayload();
                int state = payload.getState();
                // States 4, 1, 8, 9 and 5 end the poll with that WifiState as the result. 2 and 3
                // are logged and polled again. Any other value is thrown and ends in onError.
                // Example: replies 2, 3, 4 give two sleeps and then success.
                if (4 == state || 1 == state || 8 == state || 9 == state || 5 == state) {
                    emitter.onNext(payload);
                    return;
                } else {
                    if (3 == state || 2 == state) {
                        Log.e(TAG, "wifi status : " + payload.getState());
                    } else {
                        throw new RuntimeException("Unknown state code " + state);
                    }
                }
            } catch (Throwable throwable) {
                emitter.onError(throwable);
                return;
            }
            // The 2000 ms sleep follows every non-final round, including the 30th. A device stuck
            // in 2 or 3 therefore adds 60 s of sleeping, on top of each round's wait, before the
            // error below.
            Thread.sleep(2000);
        }
        emitter.onError(new RuntimeException("Wifi state still connecting after 30 polls"));
    }
}
