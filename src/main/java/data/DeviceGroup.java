/*
 * Holds a name and the list it was given. getDevices returns that same list, so changes made
 * through it are seen by every holder of the group.
 */
package data;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

/** A named group of devices (GroupDeviceAssignPopup edits its members). */
public class DeviceGroup {
    private final String name;
    private final ArrayList<BaseDeviceInfo> devices;

    public DeviceGroup(String name, ArrayList<BaseDeviceInfo> devices) {
        this.name = name;
        this.devices = devices;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BaseDeviceInfo> getDevices() {
        return devices;
    }
}
