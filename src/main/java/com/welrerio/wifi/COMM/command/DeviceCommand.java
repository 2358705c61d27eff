package com.welrerio.wifi.COMM.command;

import com.welrerio.wifi.Device.DeviceState;

import java.io.IOException;

import app.timer.CommandBuilder;
import lan.device.comm.tcp.TcpClient;
import remote.api.core.result.ResponseResult;

/** Blocking requests to a device at a known address. */
public final class DeviceCommand {
    private DeviceCommand() {
    }

    /** The device's state (data: DeviceState) from its reply to the state query on TCP 5577. */
    public static ResponseResult queryDeviceState(String ip, int timeoutMs) {
        TcpClient client = new TcpClient(ip);
        client.setTimeout(timeoutMs);
        try {
            DeviceState state = CommandBuilder.DeviceStates.parse(client.sendAndReceive(CommandBuilder.buildQueryCommand()), false);
            return state == null ? ResponseResult.failure("not a state reply") : ResponseResult.success(state);
        } catch (IOException e) {
            return ResponseResult.failure(String.valueOf(e.getMessage()));
        } finally {
            client.close();
        }
    }
}
