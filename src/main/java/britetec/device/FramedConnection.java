/*
 * Reassembles framed packets that may arrive split across chunks. Chunks are appended to one
 * pending buffer until it has a header, passes validation and reaches its full length. The last
 * byte is then checked against a checksum of the rest before the frame is decoded and posted. A
 * rejected or finished frame, or a thrown exception, clears the buffer so the next chunk starts a
 * new one. parseState reads a single chunk as a whole frame, with no checksum check, and only
 * while connected is unset.
 */
package britetec.device;

import com.welrerio.wifi.COMM.AbstractDeviceSession;
import com.welrerio.wifi.COMM.LedDeviceController;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.Arrays;

import app.timer.CommandBuilder;
import frame.CommandFrameCodec;

/**
 * 帧协议连接实现。
 */
public class FramedConnection extends AbstractDeviceSession implements LedDeviceController.DataListener {
    /**
     * Partial frame carried between onReceived calls; null when no frame is in progress.
     */
    private AbstractDeviceSession.PacketBuffer pendingFrame;

    public FramedConnection(String host, BaseDeviceInfo deviceInfo) {
        super(host, deviceInfo);
        addDataListener(this);
    }

    @Override
    public synchronized void onReceived(byte[] rawData, int length) {
        // This tests the array size, not length: a zero length yields an empty chunk, and a
        // negative one throws inside the try, which clears the buffer.
        if (rawData == null || rawData.length == 0) {
            return;
        }

        try {
            byte[] chunk = Arrays.copyOf(rawData, length);
            if (pendingFrame == null) {
                pendingFrame = new AbstractDeviceSession.PacketBuffer(chunk);
            } else {
                pendingFrame.append(chunk);
            }

            if (!pendingFrame.hasHeader()) {
                return;
            }

            if (!pendingFrame.isValid()) {
                pendingFrame = null;
                return;
            }

            if (!pendingFrame.isFrameComplete()) {
                return;
            }

            // 校验和覆盖帧中除最后一个字节外的全部数据
            int checksum = CommandBuilder.checksum(pendingFrame.getBytes(), pendingFrame.getFrameLength() - 1);
            // Only the low eight bits are compared: a checksum of 421 becomes (byte) -91, which
            // must equal the final byte; a mismatch discards the whole frame.
            if ((byte) checksum != pendingFrame.getLastByte()) {
                pendingFrame = null;
                return;
            }
            DeviceControllerListener listener = getListener();
            byte[] packet = pendingFrame.getBytes();
            if (listener != null) {
                if (CommandFrameCodec.isCommandFrame(packet)) {
                    // Command frames go out as data tagged with their sequence. State reports are
                    // decoded and parsed as state. Any other packet is dropped, and the buffer is
                    // cleared even when no listener is set.
                    postData(CommandFrameCodec.decode(packet), pendingFrame.getSequence());
                } else if (CommandFrameCodec.isStateReport(packet)) {
                    byte[] payload = CommandFrameCodec.decode(pendingFrame.getBytes());
                    DeviceState deviceState = CommandBuilder.DeviceStates.parse(payload, false);
                    if (deviceState != null) {
                        postState(deviceState);
                    }
                }
            }

            pendingFrame = null;
        } catch (Exception e) {
            e.printStackTrace();
            pendingFrame = null;
        }
    }

    @Override
    protected DeviceState parseState(byte[] rawData) {
        if (connected) {
            return null;
        }

        AbstractDeviceSession.PacketBuffer packetBuffer = new AbstractDeviceSession.PacketBuffer(rawData);
        if (!packetBuffer.hasHeader()) {
            return null;
        }

        if (!packetBuffer.isValid()) {
            return null;
        }

        if (!packetBuffer.isFrameComplete()) {
            return null;
        }

        byte[] payload = CommandFrameCodec.decode(packetBuffer.getBytes());
        DeviceState deviceState = CommandBuilder.DeviceStates.parse(payload, false);
        if (deviceState != null) {
            connected = true;
        }

        return deviceState;
    }
}
