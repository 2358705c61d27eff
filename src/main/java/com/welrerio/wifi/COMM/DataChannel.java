package com.welrerio.wifi.COMM;

/**
 * Implemented by BleChannel and TcpCommandChannel, both picked in ChannelFactory.
 */
public interface DataChannel {

    byte[] encrypt(byte[] data, int type, int mode) throws Exception;

    byte[] decrypt(byte[] frame, int type) throws Exception;

    byte[] packFrame(byte[] encryptedData) throws Exception;

    boolean canSend(int type, int seq);

    boolean supports(int type);

    void reset();
}
