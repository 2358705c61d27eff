/*
 * Keeps one TCP link to an LED device on a fixed port, queries its state and reports the results
 * to a listener on the Android main thread. connect starts a 5-second connect timer and opens the
 * connection on a new thread. Once the connection reports it is ready, the subclass's query is
 * sent. Reply chunks are buffered until getExpectedLength is reached and then parsed by
 * parseState. A parsed state cancels the connect timer, is posted to the main-thread handler, and
 * starts a 30-second poll that resends the query up to three times and posts a timeout if none is
 * answered, unless aborted is set.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import ei.TcpConnection;

import fi.WifiSocketBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;

import z1.HexUtils;

public abstract class LedDeviceController {

    /**
     * Called only through mainHandler, so its callbacks run on the main thread; while it is null,
     * events are dropped.
     */
    DeviceControllerListener listener;
    TcpConnection client;
    String ip = "";
    /**
     * Set true only when the connection reports state 3, and false on states 1 and 2 or in
     * closeClient; it gates polling and sendPacket.
     */
    boolean ready = false;
    /**
     * Guarded by the LedDeviceController class lock, which every controller instance shares, in
     * add, remove and the receive loop.
     */
    public Set<DataListener> dataListeners = new HashSet<>();
    BaseDeviceInfo deviceInfo;
    Timer timeoutTimer;
    Timer pollTimer;
    /**
     * Serializes sendWithRetries and is also the object it waits on between retries.
     */
    Object pollLock = new Object();
    /**
     * Cleared at the start of sendWithRetries and set by any received chunk; the retry loop reads
     * it after each wait.
     */
    boolean responseReceived = false;
    /**
     * Carries worker-thread events to listener calls on the main looper; msg.what picks the
     * callback, and only MSG_STATE_UPDATED carries an object, the parsed DeviceState.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATE_UPDATED:
                    DeviceState state = (DeviceState) msg.obj;
                    if (listener != null) {
                        listener.onStateChanged(LedDeviceController.this, state);
                    }
                    break;
                case MSG_DISCONNECTED:
                    if (listener != null) {
                        listener.onDisconnected(LedDeviceController.this);
                    }
                    break;
                case MSG_TIMEOUT:
                    if (listener != null) {
                        listener.onTimeout(LedDeviceController.this);
                    }
                    break;
            }
        }
    };

    public LedDeviceController(String ip, BaseDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.ip = ip;
    }

    private void pollDevice() {

        sendWithRetries();

    }

    /**
     * Reached from the connect timer or on connection state 2: it cancels the timer so it cannot
     * fire again, closes the link and posts MSG_DISCONNECTED.
     */
    private synchronized void handleConnectTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        closeClient();
        Message msg = mainHandler.obtainMessage(MSG_DISCONNECTED);
        mainHandler.sendMessage(msg);
    }

    int retryCount = 0;
    /**
     * When true, a failed round of retries ends without closing the link or posting MSG_TIMEOUT.
     */
    public boolean aborted = false;

    /**
     * Called after every retry went unanswered; closeClient also stops polling before MSG_TIMEOUT
     * is posted.
     */
    private synchronized void notifyNoResponse() {

        closeClient();
        Message msg = mainHandler.obtainMessage(MSG_TIMEOUT);
        mainHandler.sendMessage(msg);
    }

    public void connect() {
        // 设置连接超时

        timeoutTimer = new Timer(true);
        // The timer is a daemon; if it is not cancelled within RESPONSE_TIMEOUT (5000 ms), by a
        // parsed state, by state 1 or by handleConnectTimeout itself, the link is closed and
        // reported as disconnected.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleConnectTimeout();
            }
        }, RESPONSE_TIMEOUT);

        // 创建TCP连接

        client = new TcpConnection(ip, PORT) {
            // Collects the chunks of one reply across onReceived calls; set back to null once a
            // complete reply has been handled.
            ArrayList<Byte> responseBuffer;

            @Override
            public void onConnectionState(int newState) {
                switch (newState) {
                    case 3:
                        // 已连接
                        ready = true;
                        // The first query goes out as soon as the link is up; its reply drives the
                        // first state update and starts polling.
                        sendQuery();
                        break;
                    case 2:
                        ready = false;
                        handleConnectTimeout();
                        break;
                    // Unlike state 2, this path posts MSG_TIMEOUT rather than MSG_DISCONNECTED.
                    case 1:
                        ready = false;
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        closeClient();

                        Message msg = mainHandler.obtainMessage(MSG_TIMEOUT);
                        mainHandler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onReceived(byte[] data, int length) {
                // Raw chunks reach the data listeners before this class buffers them, so a
                // TcpCommandChannel registered here also sees replies to its own commands.
                synchronized (LedDeviceController.class) {
                    for (DataListener dataListener : dataListeners) {
                        dataListener.onReceived(data, length);
                    }
                }
                AppLog.log("LEDControllerClient onReceived:" + length);
                AppLog.log("LEDControllerClient onReceived: ip: " + ip + HexUtils.toHex(data));
                // Any chunk counts as an answer for sendWithRetries, whether or not it completes a
                // state reply.
                responseReceived = true;
                retryCount = 0;
                // 缓存响应数据
                if (responseBuffer == null) {
                    responseBuffer = new ArrayList<>();
                }
                for (int i = 0; i < length; i++) {
                    responseBuffer.add(data[i]);
                }
                // 检查是否接收完整数据
                if (responseBuffer != null && responseBuffer.size() >= getExpectedLength()) {
                    // 转换为字节数组
                    byte[] bytes = new byte[responseBuffer.size()];
                    // Example: with getExpectedLength 14 and two 8-byte chunks, the first call
                    // buffers 8 and waits; the second makes 16, and all 16 bytes go to parseState.
                    for (int i = 0; i < responseBuffer.size(); i++) {
                        bytes[i] = responseBuffer.get(i);
                    }

                    // 解析状态数据
                    DeviceState state = parseState(bytes);
                    // A null parse leaves the connect timer running and does not start polling,
                    // but the buffer is still cleared below.
                    if (state != null) {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        Message msg = mainHandler.obtainMessage(MSG_STATE_UPDATED);
                        msg.obj = state;
                        mainHandler.sendMessage(msg);

                        // 开始轮询
                        startPolling();
                    }

                    // 重置缓冲区
                    responseBuffer = null;
                }
            }
        };
        // On API 23 and above the socket is bound through WifiSocketBinder before it connects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiSocketBinder.getInstance().bind(client.getSocket());
        }

        // 在新线程中连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // client.connect runs off the caller's thread; its outcome arrives through
                // onConnectionState.
                client.connect();
            }
        }).start();
    }

    /**
     * Sends the subclass's query at once through sendImmediate, without checking ready.
     */
    public void sendQuery() {
        byte[] data = buildQueryCommand();
        client.sendImmediate(data);
    }

    /**
     * Replaces any running poll. Each parsed state calls this again, so the next poll fires 30 s
     * after the last parsed state and then every 30 s.
     */
    public synchronized void startPolling() {
        cancelPolling();
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels itself once the link is no longer ready instead of sending on it.
                if (!ready) {
                    cancelPolling();
                    return;
                }
                pollDevice();
            }
        }, POLL_INTERVAL, POLL_INTERVAL);
    }

    public void addDataListener(DataListener dataListener) {
        synchronized (LedDeviceController.class) {

            dataListeners.add(dataListener);
        }
    }

    /**
     * Runs on the poll timer thread and blocks it: up to MAX_RETRY (3) sends, each followed by a
     * wait of up to TIMEOUT_SHORT (2000 ms), so about 6 s pass without an answer before
     * notifyNoResponse.
     */
    public void sendWithRetries() {
        synchronized (pollLock) {
            // 发送查询并重试
            responseReceived = false;
            for (int j = 0; j < MAX_RETRY; j++) {

                byte[] data = buildQueryCommand();
                client.send(data);

                // 等待响应或超时
                try {
                    // An interrupt is ignored; the loop just goes on to the responseReceived
                    // check.
                    pollLock.wait(TIMEOUT_SHORT);
                } catch (InterruptedException e) {
                }

                if (responseReceived) {
                    break;
                }
            }

            // 所有重试都失败
            if (!responseReceived && !aborted) {
                notifyNoResponse();
            }
        }
    }

    /**
     * Clears ready first so a poll tick stops instead of sending, and cancels polling before
     * closing; timeoutTimer is not touched here.
     */
    public void closeClient() {
        ready = false;
        cancelPolling();
        client.close();
    }

    public BaseDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }


    public TcpConnection getClient() {
        return client;
    }

    /**
     * 构建查询命令
     *
     * @return 查询命令的字节数组
     */
    protected abstract byte[] buildQueryCommand();

    public boolean isReady() {
        return ready;
    }

    /**
     * 获取期望的响应长度
     *
     * @return 响应长度
     */
    protected abstract int getExpectedLength();

    /**
     * 解析设备状态
     *
     * @param bytes 接收到的数据
     * @return 设备状态
     */
    protected abstract DeviceState parseState(byte[] bytes);


    /**
     * TCP port every controller connects to; the times below are in milliseconds.
     */
    protected static final int PORT = 5577;
    protected static final int POLL_INTERVAL = 30000;
    protected static final int TIMEOUT_SHORT = 2000;
    protected static final int RESPONSE_TIMEOUT = 5000;
    protected static final int MAX_RETRY = 3;


    // 状态更新相关常量

    protected static final int MSG_STATE_UPDATED = 0;
    protected static final int MSG_DISCONNECTED = 1;
    protected static final int MSG_TIMEOUT = 3;

    // 状态监听器接口
    public interface DeviceControllerListener {
        void onStateChanged(LedDeviceController controller, DeviceState state);

        void onDisconnected(LedDeviceController controller);

        void onTimeout(LedDeviceController controller);

        void onDataReceived(LedDeviceController controller, byte[] data, int length);

        void onStateConfirmed(LedDeviceController controller, DeviceState state);
    }

    public String getIp() {
        return ip;
    }

    // 数据接收监听器接口
    public interface DataListener {
        void onReceived(byte[] data, int length);
    }

    /**
     * Returns whether the listener was registered.
     */
    public boolean removeDataListener(DataListener dataListener) {
        synchronized (LedDeviceController.class) {
            return dataListeners.remove(dataListener);
        }
    }


    /**
     * Drops the data when the link is not ready; this implementation returns 0 either way.
     */
    public int sendPacket(byte[] data) {
        if (ready) {
            client.sendImmediate(data);
        }
        return 0;
    }


    public void setListener(DeviceControllerListener listener) {
        this.listener = listener;
    }

    public void setDeviceInfo(BaseDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Synchronized like startPolling, so a replace and a cancel cannot interleave.
     */
    public synchronized void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public DeviceControllerListener getListener() {
        return listener;
    }
}
