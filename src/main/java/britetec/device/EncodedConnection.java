/*
 * Handles devices whose packets may arrive wrapped in command frames. Each incoming chunk is cut
 * to its length, then either decoded and posted as data, or, when it starts with 0x81, parsed and
 * posted as a device state; anything else is dropped. parseState unwraps a frame when it decodes
 * and returns a state only while connected is unset.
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
 * 编码协议连接实现。
 */
public class EncodedConnection extends AbstractDeviceSession implements LedDeviceController.DataListener {
    public EncodedConnection(String host, BaseDeviceInfo deviceInfo) {
        super(host, deviceInfo);
        addDataListener(this);
    }

    @Override
    public synchronized void onReceived(byte[] rawData, int length) {
        DeviceControllerListener listener = getListener();
        // Without a listener nothing is parsed, so packets arriving before one is set are lost.
        if (rawData == null || listener == null || length <= 0) {
            return;
        }

        byte[] packet = Arrays.copyOf(rawData, length);
        if (CommandFrameCodec.isCommandFrame(packet)) {
            byte[] decodedPacket = CommandFrameCodec.decode(packet);
            if (decodedPacket != null) {
                // The tag sent with the data is the byte at index 7 of the raw frame, not of the
                // decoded one; a frame that fails to decode is dropped.
                postData(decodedPacket, packet[7]);
            }
        } else if (packet[0] == -127) {
            // 以 0x81 开头的包按设备状态解析
            DeviceState deviceState = CommandBuilder.DeviceStates.parse(packet, false);
            if (deviceState != null) {
                postState(deviceState);
            }
        }
    }

    @Override
    protected DeviceState parseState(byte[] rawData) {
        if (connected) {
            return null;
        }

        byte[] payload = rawData;
        if (CommandFrameCodec.isCommandFrame(rawData)) {
            byte[] decodedPacket = CommandFrameCodec.decode(rawData);
            if (decodedPacket != null) {
                payload = decodedPacket;
            }
        }

        DeviceState deviceState = CommandBuilder.DeviceStates.parse(payload, false);
        if (deviceState != null) {
            connected = true;
        }

        return deviceState;
    }
}
