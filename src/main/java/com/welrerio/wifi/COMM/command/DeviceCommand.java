package com.welrerio.wifi.COMM.command;

import com.welrerio.wifi.Device.DeviceState;

import app.timer.TimerCommands;
import remote.api.core.result.ResponseResult;
import result.AsyncResult;

/** Blocking requests to a device at a known address. */
public final class DeviceCommand {
    private DeviceCommand() {
    }

    /** The device's state (data: DeviceState) from its reply to the state query on TCP 5577. */
    public static ResponseResult queryDeviceState(String ip, int timeoutMs) {
        AsyncResult<DeviceState> state = TimerCommands.getDeviceStateByAddress(ip, timeoutMs);
        return state.getResult() != null ? ResponseResult.success(state.getResult()) : ResponseResult.failure(state.getError());
    }
}
