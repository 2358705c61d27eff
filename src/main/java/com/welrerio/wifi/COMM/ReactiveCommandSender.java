package com.welrerio.wifi.COMM;

import wd.f_2;
import wd.h_2;

import yd.a_2;

public interface ReactiveCommandSender {

    /**
     * Sends length bytes of payload, starting at offset, as the given command type.
     */
    f_2<byte[]> request(int type,
                                 byte[] payload, int offset, int length);

    default f_2<byte[]> runOnIo(
            h_2<byte[]> source) {
        return f_2.i(source)
                .T(nf.a_2.b())
                .D(a_2.a());
    }
}
