package com.welrerio.wifi.Model;

/** One timer record of a device (CommandBuilder.DeviceStates); its first byte 0xF0 marks it on. */
public class TimerDetailItem {
    private final boolean enabled;

    public TimerDetailItem(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
