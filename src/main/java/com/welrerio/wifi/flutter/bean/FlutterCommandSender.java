package com.welrerio.wifi.flutter.bean;

import java.util.List;

/** Sends commands to devices, each by the channel its wrap names or its connection status. */
public interface FlutterCommandSender {
    void send(List<FlutterCommandWrap> wraps, SendCommandResult result);

    void destroy();
}
