/*
 * Runs one command at a time and waits for its reply. Replies come either over the controller's
 * shared connection, reaching this class through the DataListener callback, or over a connection
 * opened by connect. request sets the reply length it wants, sends, and waits on responseLock;
 * onReceived appends chunks and notifies once that length is reached. The static sLock serializes
 * requests and connects across all instances. reset and connect leave a connection borrowed from
 * the controller open.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;

import ei.TcpConnection;

import fi.WifiSocketBinder;

import java.util.ArrayList;

import utils.AppLog;

import z1.HexUtils;

/**
 * Sends a request and blocks for its reply. It uses the controller's TCP connection, or a
 * SessionChannel when the controller is an AbstractDeviceSession.
 */
public class TcpCommandChannel implements DataChannel, LedDeviceController.DataListener {
    /**
     * Static, so only one request or connect runs at a time across all instances.
     */
    static Object sLock = new Object();
    TcpConnection connection;
    ArrayList<Byte> responseBuffer;
    final private Object responseLock = new Object();
    boolean connected;
    /**
     * -1 means no request is waiting; 0 means any chunk completes the reply; n above 0 means the
     * reply is complete once n bytes are buffered.
     */
    int expectedLength = -1;
    String address;
    private LedDeviceController controller;
    private SessionChannel sessionChannel;

    public TcpCommandChannel(String address) {
        this.address = address;
    }

    /**
     * Borrows the controller's connection and registers for its raw chunks, so chunks from the
     * controller's own queries also arrive here while a request waits.
     */
    public TcpCommandChannel(String address, LedDeviceController controller) {
        this.address = address;
        this.controller = controller;
        setConnection(controller.getClient());
        this.controller.addDataListener(this);
        if (controller instanceof AbstractDeviceSession) {
            sessionChannel = new SessionChannel((AbstractDeviceSession) controller);
        }
    }


    @Override
    public void onReceived(byte[] data, int len) {
        AppLog.log("LEDCommandRequest onReceived:" + len);
        AppLog.log("Result received:" + HexUtils.toHex(data));
        // Chunks that arrive while no request is waiting are dropped.
        if (expectedLength == -1) {
            AppLog.log("update skip");
            return;
        }
        synchronized (responseLock) {
            if (responseBuffer == null) {
                responseBuffer = new ArrayList<>();
            }
            for (int i = 0; i < len; i++) {
                responseBuffer.add(data[i]);
            }
            // Example: with expectedLength 10 and chunks of 6 then 5 bytes, the first leaves 6
            // buffered and the second makes 11 and wakes the request, which returns all 11. With
            // 0, the first chunk wakes it.
            if (responseBuffer != null && expectedLength == 0 || (responseBuffer != null && responseBuffer.size() >= expectedLength)) {
                // Set to -1 so further chunks reaching the check above are skipped.
                expectedLength = -1;
                responseLock.notify();
                AppLog.log("update notify");
            }
        }
    }

    @Override
    public boolean connect(int port) {
        return connect(port, 5000);
    }

    @Override
    public byte[] request(byte[] data, int timeout, int minResLen) throws Exception {
        // A session controller's requests go through its SessionChannel.
        if (sessionChannel != null)
            return sessionChannel.request(data, timeout, minResLen);
        synchronized (sLock) {

            synchronized (responseLock) {
                responseBuffer = null;

                // Set before sending, under the lock, so no chunk of the reply is dropped as
                // unexpected.
                expectedLength = minResLen;

                connection.send(data);
                AppLog.log("---------wait lock:" + data);
                // wait releases responseLock so onReceived can append, while sLock stays held, so
                // other requests queue behind this one.
                responseLock.wait(timeout);
                // Null means nothing arrived before the timeout. A non-null buffer shorter than
                // minResLen is still returned as the reply. It is read under responseLock, as
                // onReceived may still be appending later chunks.
                if (responseBuffer == null) {
                    expectedLength = -1;
                    throw new Exception("request time out:" + data + "!");
                }

                byte[] bytes = new byte[responseBuffer.size()];

                for (int i = 0; i < responseBuffer.size(); i++) {

                    bytes[i] = responseBuffer.get(i);
                }
                // Both fields are cleared so chunks are dropped until the next request starts.
                responseBuffer = null;
                expectedLength = -1;
                return bytes;
            }
        }


    }

    @Override
    public byte[] request(byte[] data, int minResLen) throws Exception {
        // Default timeout is 5000 ms.
        return request(data, 5000, minResLen);
    }

    @Override
    public byte[] request(byte[] data) throws Exception {
        return request(data, 5000, 0);
    }

    @Override
    public synchronized void reset() {
        if (connection != null) {
            // A connection shared with the controller is left open; only one this channel made is
            // closed.
            if (controller != null && controller.getClient() == connection) {

            } else {
                AppLog.log("-------------close connect");
                connection.close();
                connection = null;
            }
        }
        release();
    }

    @Override
    public boolean connect(int port, int timeout) {
        // With a ready controller nothing is opened, and the shared connection stays in use.
        if (controller != null && controller.isReady()) {
            return true;
        }
        AppLog.log("-------------connect");
        synchronized (sLock) {
            {
                // A connection this channel opened before is closed, not left open.
                if (connection != null && (controller == null || controller.getClient() != connection)) {
                    connection.close();
                }
                // The new connection replaces the shared one for this channel's requests, and its
                // chunks go straight to onReceived, not through the controller.
                connection = new TcpConnection(address, port) {
                    @Override
                    public void onConnectionState(int state) {
                        // State 2 wakes a request that already has buffered data, which then
                        // returns what it has.
                        if (state == 2) {
                            synchronized (responseLock) {
                                if (responseBuffer != null)
                                    responseLock.notify();
                            }
                        }
                    }

                    @Override
                    public void onReceived(byte[] data, int length) {
                        TcpCommandChannel.this.onReceived(data, length);
                    }
                };
                // The socket is bound to the Wi-Fi network only on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    WifiSocketBinder.getInstance().bind(connection.getSocket());
                }
                // Connects on the calling thread while sLock is held.
                connected = connection.connect();
                return connected;
            }
        }
    }

    /**
     * Sends without waiting for a reply; with expectedLength at -1, onReceived drops any answer.
     */
    public void sendRawPacket(byte[] request) {
        responseBuffer = null;
        expectedLength = -1;
        connection.sendImmediate(request);
    }

    /**
     * Same as sendRawPacket but sent through send instead of sendImmediate.
     */
    public void sendDataPacket(byte[] request) {
        responseBuffer = null;
        expectedLength = -1;
        connection.send(request);
    }

    /**
     * Drops the reference without closing it and stops receiving the controller's chunks.
     */
    public void release() {
        connection = null;
        if (controller != null)
            controller.removeDataListener(this);
    }

    public LedDeviceController getController() {
        return controller;
    }

    public void setConnection(TcpConnection connection) {
        this.connection = connection;
    }

    /**
     * Any reply chunk completes it, since minResLen is 0.
     */
    public byte[] requestWithTimeout(byte[] data, int timeout) throws Exception {
        return request(data, timeout, 0);
    }
}
