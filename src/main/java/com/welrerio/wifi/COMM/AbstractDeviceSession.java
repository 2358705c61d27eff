/*
 * Frames every outgoing payload with CommandFrameCodec and stamps each frame with a rolling
 * sequence byte that all sessions share. The frame variant is 2 when the device's module reports
 * the new protocol and 1 otherwise. Incoming data and confirmed states are posted to the main
 * looper, so the listener is always called on the UI thread. PacketBuffer gathers received bytes
 * until a whole frame has arrived. Closing the session drops any deliveries still queued.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import app.timer.CommandBuilder;

import frame.CommandFrameCodec;

import z1.HexUtils;

public abstract class AbstractDeviceSession
        extends LedDeviceController {

    protected boolean connected = false;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread received
     * the bytes.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void dispatchData(byte[] data, int sequence) {
        DeviceControllerListener listener = getListener();
        if (listener != null) {
            listener.onDataReceived(this, data, sequence);
        }
    }

    private void dispatchState(DeviceState state) {
        DeviceControllerListener listener = getListener();
        if (listener != null) {
            listener.onStateConfirmed(this, state);
        }
    }

    public AbstractDeviceSession(String ip, BaseDeviceInfo baseDeviceInfo) {
        super(ip, baseDeviceInfo);
    }

    /**
     * Static, so every session in the process draws from one counter. The byte wraps from 127 to
     * -128, giving a full cycle of 256 values.
     */
    private static byte sequence = 0;

    /**
     * The class-level lock stops two sessions from reading and incrementing the counter at the
     * same moment, which would give both the same value.
     */
    private static byte nextSequence() {
        synchronized (AbstractDeviceSession.class) {
            return sequence++;
        }
    }

    protected void postData(byte[] data, int sequence) {
        mainHandler.post(() -> this.dispatchData(data, sequence));
    }

    protected void postState(DeviceState state) {
        mainHandler.post(() -> this.dispatchState(state));
    }

    /**
     * Grows by copying as chunks arrive. Call hasHeader before any length query and
     * isFrameComplete before getLastByte, because both index into the array directly.
     */
    public static class PacketBuffer {
        private byte[] data;

        public PacketBuffer(byte[] data) {
            this.data = data;
        }

        /**
         * Each call allocates a new array that holds the old bytes followed by the new ones, so
         * appends copy the whole buffer every time.
         */
        public void append(byte[] more) {
            byte[] newBuffer = new byte[data.length + more.length];
            System.arraycopy(data, 0, newBuffer, 0, data.length);
            System.arraycopy(more, 0, newBuffer, data.length, more.length);
            data = newBuffer;
        }

        public boolean hasHeader() {
            // More than 10 bytes means the header, including the length bytes 8 and 9, is present.
            // Without this check getFrameLength would throw on a short buffer.
            return data.length > 10;
        }

        public byte getLastByte() {
            return data[getFrameLength() - 1];
        }

        // 10-byte header, big-endian body length at bytes 8-9, plus one trailing byte
        public int getFrameLength() {
            // Example: bytes 8 and 9 are 0x01 and 0x02, so the body length is 258 and the frame
            // length is 10 + 258 + 1 = 269.
            int bodyLength = ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
            return 10 + bodyLength + 1;
        }

        public byte[] getBytes() {
            return data;
        }

        public int getSequence() {
            // The byte is sign-extended, so sequence values 0x80 and above return negative.
            return data[7];
        }

        public boolean isFrameComplete() {
            // Uses >= so bytes that belong to a following frame may already sit after this one.
            return data.length >= getFrameLength();
        }

        public boolean isValid() {
            return CommandFrameCodec.isValidFrame(data) ||
                    CommandFrameCodec.isValidAltFrame(data);
        }
    }

    @Override
    public void closeClient() {
        // Drops pending posts so the listener receives no data or state after close.
        mainHandler.removeCallbacksAndMessages(null);
        connected = false;
        super.closeClient();
    }

    @Override
    protected byte[] buildQueryCommand() {
        // Each query uses up a sequence number, just like sendPacket does.
        if(getDeviceInfo().getModuleInfo() != null && getDeviceInfo().getModuleInfo().isNewProtocol()) {
            return CommandFrameCodec.encodeFrame(CommandBuilder.buildStateQuery(getDeviceInfo().getModuleInfo().isNewProtocol()), 1, nextSequence(), 2);
        }
        else {
            return CommandFrameCodec.encodeFrame(CommandBuilder.buildStateQuery(false), 1, nextSequence(), 1);

        }
    }

    @Override
    protected int getExpectedLength() {
        return 0;
    }

    @Override
    public int sendPacket(byte[] packet) {
        // The seq value is returned as an int after sign extension, the same way
        // PacketBuffer.getSequence reads it, so a reply's sequence can be compared with this
        // return value directly.
        byte seq = nextSequence();
        byte[] data;
        if(getDeviceInfo().getModuleInfo() != null && getDeviceInfo().getModuleInfo().isNewProtocol()) {
            data = CommandFrameCodec.encodeFrame(packet, 1, seq, 2);
        }
        else {
            data = CommandFrameCodec.encodeFrame(packet, 1, seq, 1);

        }

        Log.i("dev", "sendData: "+ HexUtils.toHex(data));

        super.sendPacket(data);

        return seq;
    }
}
