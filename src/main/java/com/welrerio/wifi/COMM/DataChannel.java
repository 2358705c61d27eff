package com.welrerio.wifi.COMM;

/**
 * Implemented by SessionChannel and TcpCommandChannel, both picked in ChannelFactory.
 */
public interface DataChannel {

    byte[] request(byte[] data, int timeoutMs, int minReplyLength) throws Exception;

    byte[] request(byte[] data, int minReplyLength) throws Exception;

    byte[] request(byte[] data) throws Exception;

    boolean connect(int port, int timeoutMs);

    boolean connect(int port);

    void reset();
}
