package welrerio.wifi.library.model;

import java.io.Serializable;

/** A Wi-Fi module as it answers the LAN discovery probe: "<ip>,<MAC>,<module id>". */
public class Module implements Serializable {
    private final String ipAddress;
    private final String macAddress;
    private final String type;

    private Module(String ipAddress, String macAddress, String type) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.type = type;
    }

    /** The module of a discovery reply, or null when the text is not one. */
    public static Module parse(String text) {
        String[] fields = text.trim().split(",");
        if (fields.length < 3 || fields[0].isEmpty() || !fields[1].matches("[0-9A-Fa-f]{12}")) {
            return null;
        }
        return new Module(fields[0], fields[1].toUpperCase(), fields[2]);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** The module id names the module too. */
    public String getName() {
        return type;
    }

    /** The module id, e.g. AK001-ZJ2101. */
    public String getType() {
        return type;
    }
}
