/*
 * Routes device commands coming from Flutter over TCP, BLE, MQTT or HTTP, and passes device
 * replies to one ResponseListener. send splits wraps into immediate and queued ones. Queued wraps
 * are grouped into three CommandQueueSender instances, whose sendCommandPackage callbacks feed the
 * package's wraps back into sendImmediately. Both paths therefore end in the same per-channel
 * dispatch. sendImmediately takes each wrap's explicit channel or, when it has none, derives one
 * from the device's connection status. The queues are started in the constructor and stopped by
 * destroy, which also detaches the listener from the shared MQTT receiver.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackageBase;
import com.welrerio.wifi.COMM.ChannelFactory;
import com.welrerio.wifi.COMM.DataChannel;
import com.welrerio.wifi.COMM.ReactiveCommandSender;
import com.welrerio.wifi.COMM.CommandQueueSender;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.COMM.LedDeviceController;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;

import java.util.ArrayList;
import java.util.List;

import app.cloud.CloudApi;

import net.ObservableHelper;

import q9.BleOperate;
import q9.BleSender;
import ble.BleTransport;

import androidx.core.util.Pair;

import locator.ServiceLocator;

import mqtt.MqttManager;

import io.reactivex.Observable;
import io.reactivex.Observer;

import utils.AppLog;

import yb.ResponseObserver;

import z1.HexUtils;

import io.reactivex.disposables.Disposable;

public class DefaultFlutterCommandSender implements FlutterCommandSender {
    /**
     * Each queue callback passes the package's wraps to sendImmediately with no result callback.
     * The cast assumes every queued package is a FlutterQueueCommandPackage, which is the only
     * kind send adds.
     */
    CommandQueueSender packageBaseQueueManager = new CommandQueueSender() {
        @Override
        public void sendCommandPackage(CommandPackageBase commandPackage) {
            sendImmediately(((FlutterQueueCommandPackage) commandPackage).getFlutterCommandWraps(), null);
        }
    };
    CommandQueueSender mqttQueueManager =new CommandQueueSender() {
        @Override
        public void sendCommandPackage(CommandPackageBase commandPackage) {
            sendImmediately(((FlutterQueueCommandPackage) commandPackage).getFlutterCommandWraps(), null);
        }
    };
    CommandQueueSender httpQueueManager = new CommandQueueSender() {
        @Override
        public void sendCommandPackage(CommandPackageBase commandPackage) {
            sendImmediately(((FlutterQueueCommandPackage) commandPackage).getFlutterCommandWraps(), null);
        }
    };

    /**
     * Set only by the second constructor. Every reply path checks it for null, so without it
     * replies are dropped silently.
     */
    private ResponseListener listener;

    /**
     * Created lazily on the first MQTT dispatch and reused afterwards. It keeps the listener that
     * was set at that moment.
     */
    private FlutterMqttDeviceResponseReceiver deviceResponseReceiver = null;



    public DefaultFlutterCommandSender() {

        // All three queues are started before any package can be added, so a sender built with
        // either constructor is ready to take queued work. Each queue gets its own argument pair.
        packageBaseQueueManager.startSendQuery(80, 4);

        httpQueueManager.startSendQuery(800, 2);

        mqttQueueManager.startSendQuery(300, 4);
    }


    public DefaultFlutterCommandSender(ResponseListener listener) {
        // Delegating to the no-argument constructor keeps the queues started in this path too.
        this();
        this.listener = listener;
    }


    /**
     * 请求设备响应
     */
    private void getQueryCommandData(DataChannel connection, byte[] queriesData, int maxResponse, int timeout, final String addr) {
        // onComplete always follows, so the stream finishes even when the channel cannot send or
        // the request fails. A null result emits nothing and the listener is not called.
        ObservableHelper.wrap(Observable.<byte[]>create(emitter -> {
            byte[] response = null;
            if (connection.connect(5577, timeout)) {
                try {
                    response = connection.request(queriesData, timeout, maxResponse);

                } catch (Exception e) {
                    // A failed request is swallowed and leaves response null, so nothing is
                    // emitted, but the channel is still reset by doFinally.
                    e.printStackTrace();

                }
                if (response != null) {
                    emitter.onNext(response);
                }
            }
            emitter.onComplete();
        })).doFinally(connection::reset)
                .doOnNext(response -> {
                    if (listener != null) {
                        // The channel name comes from the transport type: a BleTransport reports
                        // BLE, and any other DataChannel, such as one from ChannelFactory, reports
                        // TCP.
                        String channel = connection instanceof BleTransport ? CommunicationChannels.BLE.name() : CommunicationChannels.TCP.name();
                        listener.onDeviceResponse(channel, addr, response);
                    }
                }).subscribe();
    }


    /**
     * 标准化请求数据
     */
    private void getQueryCommandDataStandard(ReactiveCommandSender operate, byte[] queryData, final String addr) {
        // onError is empty, so a failed standard request produces no callback at all, and the
        // caller never learns of it.
        operate.request(1, queryData, 3000, 1).subscribe(new ResponseObserver<byte[]>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(byte[] value) {

                if (listener != null) {
                    String channel = operate instanceof BleOperate ? CommunicationChannels.BLE.name() : CommunicationChannels.TCP.name();
                    listener.onDeviceResponse(channel, addr, value);
                }
            }
        });
    }

    private boolean isUseHttpSend(FlutterCommandWrap wrap) {
        return wrap.getChannel() == CommunicationChannels.HTTP || wrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly && wrap.getChannel() == null && !ConnectionManager.getCurrent().isMqttControlEnable();
    }


    /**
     * A responseCount above zero asks for a reply. Standard-protocol devices go through BleOperate
     * with fixed request arguments, others through BleTransport with the given count and a 5000 ms
     * timeout. A count of zero or less is fire-and-forget through BleSender, and no reply is
     * reported.
     */
    private void sendCommandByBLE(BaseDeviceInfo deviceInfo, byte[] data, int responseCount) {
        boolean requestResponse = responseCount > 0;
        if (requestResponse) {
            if (deviceInfo.supportsStandardProtocol()) {
                ReactiveCommandSender operate = new BleOperate(deviceInfo);
                getQueryCommandDataStandard(operate, data, deviceInfo.getMacAddress());
            } else {
                DataChannel connection = new BleTransport(deviceInfo);
                getQueryCommandData(connection, data, responseCount, 5000, deviceInfo.getMacAddress());
            }
        } else {
            BleSender.sendData(deviceInfo.getMacAddress(), data);

        }
    }


    /**
     * The request streams are built first and then merged with one batch stream for the no-reply
     * wraps. Every inner stream turns errors into a value, so the merge completes once all
     * requests finish, and only then is result.onSuccess called. For example, 2 query wraps and 3
     * send wraps give a merge of 3 streams: two Pair emissions and one Boolean.
     */
    private void sendCommandByHttp(List<FlutterCommandWrap> queryWrap,
                                   List<FlutterCommandWrap> sendWrap,
                                   SendCommandResult result) {

        createHttpResponseObserver(queryWrap)
                .flatMap(list -> {
                    // This is a raw list because it mixes request streams of Pair with the batch
                    // stream of Boolean.
                    List pairs = new ArrayList<>(list);

                    if (!sendWrap.isEmpty()) {
                        pairs.add(createHttpNoResponseObserver(sendWrap));
                    }

                    return Observable.merge(pairs);
                })
                .subscribe(new Observer<Object>() {
                                @Override
                                public void onComplete() {
                                    if (result != null) {
                                        result.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Object value) {

                                    // The batch stream's Boolean is ignored here. The Pair(null,
                                    // null) produced by a failed request is skipped by the null
                                    // check below.
                                    if (value instanceof Pair) {
                                        Pair pair = (Pair) value;
                                        String macAddress = (String) pair.first;
                                        String responseHex = (String) pair.second;
                                        if (macAddress != null && responseHex != null) {
                                            if (listener != null) {
                                                listener.onDeviceResponse(CommunicationChannels.HTTP.name(), macAddress, HexUtils.fromHex(responseHex));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                            }
                );
    }


    /**
     * All wraps are converted to one list of MqttCommand with hex payloads. The first call creates
     * the receiver and subscribes with these commands; every later call only publishes them.
     */
    private void sendCommandByMqtt(List<FlutterCommandWrap> wraps) {
        Observable.fromIterable(wraps).map(wrap -> new MqttCommand(wrap.getDeviceInfo().getMacAddress(), HexUtils.toHex(wrap.getData())))
                .toList().subscribe(commands -> {

            if (deviceResponseReceiver == null) {
                deviceResponseReceiver = new FlutterMqttDeviceResponseReceiver();
                deviceResponseReceiver.setFlutterCallback(listener);
                ServiceLocator.getInstance().get(MqttManager.class).subscribe(commands, deviceResponseReceiver);
            } else {

                ServiceLocator.getInstance().get(MqttManager.class).publish(commands);
            }
        });

    }


    /**
     * If ConnectionManager has no client for the device, the command is dropped with no log and no
     * callback. Replies use a channel built from the client with a 5000 ms timeout; otherwise the
     * bytes go straight out through sendPacket.
     */
    private void sendCommandByTCP(BaseDeviceInfo deviceInfo, byte[] data, int responseCount) {
        boolean requestResponse = responseCount > 0;
        LedDeviceController deviceClient = ConnectionManager.getCurrent().getClient(deviceInfo);
        if (deviceClient == null) return;


        if (requestResponse) {
            DataChannel channel = ChannelFactory.createChannel(deviceClient);
            getQueryCommandData(channel, data, responseCount, 5000, deviceInfo.getMacAddress());
        } else {
            deviceClient.sendPacket(data);
        }
    }


    @Override
    public void destroy() {
        // After the callback is removed, MQTT responses are still posted by the receiver but reach
        // no listener.
        if (deviceResponseReceiver != null) {
            deviceResponseReceiver.removeFlutterCallback();
        }
        packageBaseQueueManager.stop();
        httpQueueManager.stop();
        mqttQueueManager.stop();
    }

    /**
     * All no-reply wraps go out in one CloudApi batch call. A failure becomes FALSE so that the
     * merge in sendCommandByHttp never errors.
     */
    private Observable<Boolean> createHttpNoResponseObserver(List<FlutterCommandWrap> listWrap) {

        return Observable.fromIterable(listWrap)
                .map(wrap -> {
                    SODataCommandItem item = new SODataCommandItem();
                    item.macAddress = wrap.getDeviceInfo().getMacAddress();
                    item.hexData = HexUtils.toHex(wrap.getData());
                    return item;
                })
                .toList()
                .toObservable()
                .flatMap(items -> CloudApi.sendCommandBatch(items))
                .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * Nothing is sent here. This returns a single list of unsubscribed per-device request streams,
     * which run when merged. Each stream pairs the MAC with the response string, and any error
     * becomes Pair(null, null).
     */
    private Observable<List<Observable<Pair<String, String>>>> createHttpResponseObserver(List<FlutterCommandWrap> list) {
        return Observable.fromIterable(list)
                .map(wrap -> CloudApi.sendRequestCommand(wrap.getDeviceInfo().getMacAddress(), wrap.getData(), wrap.getResponseCount())
                        .map(s -> new Pair<String, String>(wrap.getDeviceInfo().getMacAddress(), s))
                        .onErrorReturnItem(new Pair<>(null, null)))
                .toList()
                .toObservable();

    }

    private void sendImmediately(List<FlutterCommandWrap> wraps, SendCommandResult result) {
        List<FlutterCommandWrap> tcpWraps = new ArrayList<>();
        List<FlutterCommandWrap> bleWraps = new ArrayList<>();
        List<FlutterCommandWrap> httpWraps = new ArrayList<>();
        List<FlutterCommandWrap> mqttWraps = new ArrayList<>();
        for (FlutterCommandWrap wrap : wraps) {
            // A wrap without data, for example one built from a message with no hex entry, is
            // logged and skipped.
            if (wrap.getData() == null) {
                AppLog.log("DefaultFlutterCommandSender", wrap.getDeviceInfo().getMacAddress() + "flutter command is null");
                continue;
            }


            CommunicationChannels channel = wrap.getChannel();

            // With no explicit channel, the connection status decides. Local Wi-Fi goes to TCP,
            // local BLE to BLE, and remote-only to MQTT when MQTT control is enabled, otherwise to
            // HTTP. Any other status drops the wrap without a log.
            if (channel == null) {
                if (wrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
                    tcpWraps.add(wrap);
                } else if (wrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
                    bleWraps.add(wrap);
                } else if (wrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                    if (!ConnectionManager.getCurrent().isMqttControlEnable()) {
                        httpWraps.add(wrap);
                    } else {
                        mqttWraps.add(wrap);
                    }
                }
            } else {
                // An explicit channel overrides the connection status, so a forced TCP or BLE send
                // is attempted even when the device is not locally online.
                if (channel == CommunicationChannels.BLE) {
                    bleWraps.add(wrap);
                } else if (channel == CommunicationChannels.TCP) {
                    tcpWraps.add(wrap);
                } else if (channel == CommunicationChannels.HTTP) {
                    httpWraps.add(wrap);
                } else if (channel == CommunicationChannels.MQTT) {
                    mqttWraps.add(wrap);
                }

            }

        }

        for (FlutterCommandWrap wrap : tcpWraps) {
            sendCommandByTCP(wrap.getDeviceInfo(), wrap.getData(), wrap.getResponseCount());
        }

        for (FlutterCommandWrap wrap : bleWraps) {
            sendCommandByBLE(wrap.getDeviceInfo(), wrap.getData(), wrap.getResponseCount());
        }

        if (!mqttWraps.isEmpty()) {
            sendCommandByMqtt(mqttWraps);
        }

        // Without HTTP work, onSuccess is called at once, before any TCP, BLE or MQTT reply
        // arrives and regardless of whether those sends succeed.
        if (httpWraps.isEmpty()) {
            if (result != null) {
                result.onSuccess();
            }
        } else {
            List<FlutterCommandWrap> queryWrap = new ArrayList<>();//需要等待响应的
            List<FlutterCommandWrap> sendWrap = new ArrayList<>();//不需要等待响应的

            // Only wraps that expect at least one response go through per-device requests. The
            // rest share one batch call.
            for (FlutterCommandWrap wrap : httpWraps) {
                if (wrap.getResponseCount() > 0) {
                    queryWrap.add(wrap);
                } else {
                    sendWrap.add(wrap);
                }

            }

            sendCommandByHttp(queryWrap, sendWrap, result);

        }
    }


    @Override
    public void send(List<FlutterCommandWrap> wraps, SendCommandResult result) {
        List<FlutterCommandWrap> immediateWraps = new ArrayList<>();
        List<FlutterCommandWrap> queuedWraps = new ArrayList<>();
        for (FlutterCommandWrap wrap : wraps) {
            if (wrap.isImmediately()) {
                immediateWraps.add(wrap);
            } else {
                queuedWraps.add(wrap);
            }
        }


        // A queued wrap goes to the local queue when it has no channel and is not remote-only, or
        // when its channel is BLE or TCP.
        if (!queuedWraps.isEmpty()) {

            List<FlutterCommandWrap> httpWraps = new ArrayList<>();
            List<FlutterCommandWrap> mqttWraps = new ArrayList<>();
            List<FlutterCommandWrap> packageBaseWraps = new ArrayList<>();

            for (FlutterCommandWrap wrap : queuedWraps) {
                if (wrap.getChannel() == null) {
                    if (wrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                        if (ConnectionManager.getCurrent().isMqttControlEnable()) {
                            mqttWraps.add(wrap);
                        } else {
                            httpWraps.add(wrap);
                        }
                        continue;
                    }
                } else {

                    if (wrap.getChannel() == CommunicationChannels.MQTT) {
                        mqttWraps.add(wrap);
                        continue;

                    }
                    if (wrap.getChannel() == CommunicationChannels.HTTP) {
                        httpWraps.add(wrap);
                        continue;
                    }
                }

                packageBaseWraps.add(wrap);
            }

            // Each queue receives a package, even one with an empty list. For example, wrap A
            // (queued, Wi-Fi, no channel), wrap B (queued, MQTT) and wrap C (immediate): A goes to
            // the local queue, B to the MQTT queue, an empty package to the HTTP queue, and C is
            // dispatched now.
            this.packageBaseQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(packageBaseWraps));
            this.httpQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(httpWraps));
            this.mqttQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(mqttWraps));
        }


        if (!immediateWraps.isEmpty()) {
            sendImmediately(immediateWraps, result);
        }
    }


    private static class FlutterMqttDeviceResponseReceiver implements MqttManager.MqttResponseFilter {

        /**
         * The field is volatile because removeFlutterCallback may clear it while a task posted to
         * the main handler later reads it.
         */
        private volatile ResponseListener listener;

        @Override
        public boolean filter(MqttDeviceResponse mqttDeviceResponse) {

            // Decoding and delivery run on the main thread, and the listener is re-checked there,
            // so a callback removed meanwhile is not called.
            App.getMainHandler().post(() -> {
                byte[] bytes = HexUtils.fromHex(mqttDeviceResponse.getHex());
                if (listener != null) {
                    listener.onDeviceResponse(CommunicationChannels.MQTT.name(), mqttDeviceResponse.getDeviceMac(), bytes);

                }
            });


            // The return value reflects the listener at filter time, not when the posted task
            // runs.
            return listener == null;
        }

        @Override
        public void onReceiveFinish() {

        }

        @Override
        public void onTimeOut() {

        }


        public void removeFlutterCallback() {
            listener = null;
        }

        public void setFlutterCallback(ResponseListener listener) {
            this.listener = listener;

        }
    }


}
