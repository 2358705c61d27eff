package com.welrerio.wifi.Device;

import java.io.Serializable;
import java.util.Arrays;

/** A device's state as its 14-byte state reply tells it (CommandBuilder.DeviceStates.parse). */
public class DeviceState implements Serializable {
    private final byte[] reply;

    public DeviceState(byte[] reply) {
        this.reply = Arrays.copyOf(reply, 14);
    }

    /** The 14-byte state reply it was read from. */
    public byte[] getBytes() {
        return reply.clone();
    }

    private int at(int index) {
        return reply[index] & 0xFF;
    }

    public int getDeviceType() {
        return at(1);
    }

    public boolean isPowerOn() {
        return at(2) == 0x23;
    }

    public int getRed() {
        return at(6);
    }

    public int getBlue() {
        return at(8);
    }

    /** The firmware's protocol version. */
    public int getVersionNum() {
        return at(10);
    }

    public String getVersionName() {
        return String.valueOf(getVersionNum());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeviceState && Arrays.equals(reply, ((DeviceState) other).reply);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(reply);
    }
}
