package ea;

import com.welrerio.wifi.Device.BaseDeviceInfo;

/**
 * A wired LED strip (device types 0xA1 to 0xA9, which DeviceFactory makes this for). Its kind, the
 * strip's device type, sorts the colourful presets: strips of one kind share them, and a group of
 * several kinds is a mixed group.
 */
public class WiringDeviceInfo extends BaseDeviceInfo {
    public static boolean isWiringType(int deviceType) {
        return deviceType >= 0xA1 && deviceType <= 0xA9;
    }

    public int getKind() {
        return getDeviceType();
    }
}
