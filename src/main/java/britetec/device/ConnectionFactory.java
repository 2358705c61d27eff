/*
 * Chooses the controller for a device by its protocol version: 10 and up framed, 7 to 9 encoded,
 * anything below plain.
 */
package britetec.device;

import com.welrerio.wifi.COMM.LedDeviceController;
import com.welrerio.wifi.Device.BaseDeviceInfo;

/**
 * 设备连接工厂。
 */
public class ConnectionFactory {
    /**
     * 根据设备协议能力选择对应连接实现。
     *
     * @param host 设备地址
     * @param deviceInfo 设备信息
     */
    public static LedDeviceController createConnection(String host, BaseDeviceInfo deviceInfo) {
        if (deviceInfo.getProtocolInfo().version >= 10) {
            return new FramedConnection(host, deviceInfo);
        }

        // The upper bound always holds here, since version 10 and up already returned.
        if (deviceInfo.getProtocolInfo().version >= 7 && deviceInfo.getProtocolInfo().version < 10) {
            return new EncodedConnection(host, deviceInfo);
        }

        return new PlainConnection(host, deviceInfo);
    }
}
