package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.COMM.Protocol.CommandPackageBase;

import java.util.List;

/** The queued commands of one send, waiting in a CommandQueueSender for their tick. */
public class FlutterQueueCommandPackage extends CommandPackageBase {
    private final List<FlutterCommandWrap> wraps;

    public FlutterQueueCommandPackage(List<FlutterCommandWrap> wraps) {
        this.wraps = wraps;
    }

    public List<FlutterCommandWrap> getFlutterCommandWraps() {
        return wraps;
    }
}
