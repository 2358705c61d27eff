package app.timer;

import com.welrerio.wifi.Device.DeviceState;

/**
 * The devices' plain messages: each ends with a checksum byte, the sum of the bytes before it.
 */
public final class CommandBuilder {
    private static final int STATE_LENGTH = 14;

    private CommandBuilder() {
    }

    /** The state query 81 8A 8B, answered by a 14-byte state (DeviceStates.parse). */
    public static byte[] buildQueryCommand() {
        return withChecksum(0x81, 0x8A, 0x8B);
    }

    /** The state query; both module generations take the same message (the frame tells them apart). */
    public static byte[] buildStateQuery(boolean isNewProtocol) {
        return buildQueryCommand();
    }

    /** The sum of the first length bytes, 0..255. */
    public static int checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static byte[] withChecksum(int... values) {
        byte[] message = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            message[i] = (byte) values[i];
        }
        message[values.length] = (byte) checksum(message, values.length);
        return message;
    }

    public static class DeviceStates {
        /**
         * The 14-byte state reply (81, type, power, mode, run mode, speed, R, G, B, warm white,
         * version, cold white, colour mode, checksum), or null for anything else: another message,
         * a short reply or a wrong checksum. The layout is the same whether the reply came over
         * the LAN or through the cloud (fromCloud).
         */
        public static DeviceState parse(byte[] data, boolean fromCloud) {
            if (data == null || data.length < STATE_LENGTH || data[0] != (byte) 0x81
                    || (byte) checksum(data, STATE_LENGTH - 1) != data[STATE_LENGTH - 1]) {
                return null;
            }
            return new DeviceState(data);
        }
    }
}
