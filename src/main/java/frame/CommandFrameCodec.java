package frame;

import app.timer.CommandBuilder;

/**
 * The framed protocol of session devices: a 10-byte header B0 B1 B2 B3 00 <type> <version> <seq>
 * <length high> <length low>, the plain message, and a checksum over everything before it.
 * Type 1 carries a command or its reply, type 2 a state the device reports by itself.
 */
public final class CommandFrameCodec {
    private static final int HEADER_LENGTH = 10;
    private static final int TYPE_COMMAND = 1;
    private static final int TYPE_STATE_REPORT = 2;

    private CommandFrameCodec() {
    }

    public static byte[] encodeFrame(byte[] payload, int type, int seq, int version) {
        byte[] frame = new byte[HEADER_LENGTH + payload.length + 1];
        frame[0] = (byte) 0xB0;
        frame[1] = (byte) 0xB1;
        frame[2] = (byte) 0xB2;
        frame[3] = (byte) 0xB3;
        frame[5] = (byte) type;
        frame[6] = (byte) version;
        frame[7] = (byte) seq;
        frame[8] = (byte) (payload.length >> 8);
        frame[9] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        frame[frame.length - 1] = (byte) CommandBuilder.checksum(frame, frame.length - 1);
        return frame;
    }

    /** A frame header of version 1. */
    public static boolean isValidFrame(byte[] data) {
        return hasHeader(data, 1);
    }

    /** A frame header of version 2 (new-protocol modules). */
    public static boolean isValidAltFrame(byte[] data) {
        return hasHeader(data, 2);
    }

    /** A whole frame carrying a command or a reply. */
    public static boolean isCommandFrame(byte[] data) {
        return isComplete(data) && data[5] == TYPE_COMMAND;
    }

    /** A whole frame carrying a state the device reported by itself. */
    public static boolean isStateReport(byte[] data) {
        return isComplete(data) && data[5] == TYPE_STATE_REPORT;
    }

    /** The plain message inside a whole frame, or null. */
    public static byte[] decode(byte[] data) {
        if (!isComplete(data)) {
            return null;
        }
        byte[] payload = new byte[bodyLength(data)];
        System.arraycopy(data, HEADER_LENGTH, payload, 0, payload.length);
        return payload;
    }

    private static boolean hasHeader(byte[] data, int version) {
        return data != null && data.length >= HEADER_LENGTH && data[0] == (byte) 0xB0
                && data[1] == (byte) 0xB1 && data[2] == (byte) 0xB2 && data[3] == (byte) 0xB3
                && data[4] == 0 && data[6] == version;
    }

    private static boolean isComplete(byte[] data) {
        return (isValidFrame(data) || isValidAltFrame(data))
                && data.length >= HEADER_LENGTH + bodyLength(data) + 1;
    }

    private static int bodyLength(byte[] data) {
        return ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
    }
}
