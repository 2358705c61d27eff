package netutil;

/** IPv4 addresses as Android's WifiInfo gives them: an int with the first octet in the low byte. */
public final class IpUtils {
    private IpUtils() {
    }

    public static String toIpString(int ip) {
        return toSubnetPrefix(ip) + ((ip >>> 24) & 0xFF);
    }

    /** The first three octets and a dot, e.g. "192.168.1.". */
    public static String toSubnetPrefix(int ip) {
        return (ip & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + ".";
    }
}
