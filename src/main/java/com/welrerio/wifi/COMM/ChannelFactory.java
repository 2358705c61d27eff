package com.welrerio.wifi.COMM;

public class ChannelFactory {

    /**
     * Session controllers get a session channel; every other controller gets a TCP channel for its IP.
     */
    public static DataChannel createChannel(LedDeviceController controller) {
        if (controller instanceof AbstractDeviceSession) {
            return new SessionChannel(
                    (AbstractDeviceSession) controller);
        } else {
            return new TcpCommandChannel(
                    controller.getIp());
        }
    }
}
