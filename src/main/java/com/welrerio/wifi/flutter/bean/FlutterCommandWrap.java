/*
 * Holds one command for one device: raw bytes, whether to send at once, an optional forced channel
 * and how many responses to wait for. It is built either directly or from a
 * ControlMessages.CommInfo whose cmd map supplies the hex payload and the response count.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import z1.HexUtils;

public class FlutterCommandWrap {

    private static final String PARAM_CMD_HEX = "hex";
    private static final String PARAM_CMD_RESPONSE_COUNT = "responseCount";

    private BaseDeviceInfo deviceInfo;
    private boolean isImmediately;
    private byte[] data;
    /**
     * A null channel lets the sender choose one from the device's connection status.
     */
    private CommunicationChannels channel;

    public int getResponseCount() {
        return responseCount;
    }

    /**
     * Zero means no reply is awaited; the direct constructor always leaves it at zero.
     */
    private int responseCount;

    /** A native screen's message for one device, routed by its connection status; no reply awaited. */
    public FlutterCommandWrap(BaseDeviceInfo deviceInfo, byte[] data, boolean isImmediately) {
        this.deviceInfo = deviceInfo;
        this.data = data;
        this.isImmediately = isImmediately;
    }

    public FlutterCommandWrap(BaseDeviceInfo deviceInfo, ControlMessages.CommInfo commInfo) {
        this.deviceInfo = deviceInfo;
        isImmediately = commInfo.getIsImmediately();
        Object count = commInfo.getCmd().get(PARAM_CMD_RESPONSE_COUNT);
        // The count is parsed through Double, so 2 and "2.0" both give 2, and a fraction is
        // truncated, so "3.7" gives 3.
        responseCount = count == null ? 0 : (int) Double.parseDouble(count.toString());
        Object hex = commInfo.getCmd().get(PARAM_CMD_HEX);
        // Without a hex entry, data stays null and the sender skips this wrap.
        if (hex != null) {
            data = HexUtils.fromHex((String) hex);
        }

        // The channel name must exactly match an enum name. A null or unknown name leaves channel
        // null.
        CommunicationChannels[] communicationChannels = CommunicationChannels.values();
        for (CommunicationChannels communicationChannel : communicationChannels) {
            if (communicationChannel.name().equals(commInfo.getCommunicationChannel())) {
                channel = communicationChannel;
                break;

            }
        }

    }

    public CommunicationChannels getChannel() {
        return channel;
    }

    public byte[] getData() {
        return data;
    }


    public BaseDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isImmediately() {
        return isImmediately;
    }


}
