// Stand-in for the vendor cloud's link to a device: the real cloud reaches a controller over its
// own connection; here the command goes over loopback to the LED controller stand-in
// (standin.device.LedDeviceStandIn), found with the discovery probe and spoken to on TCP 5577.
package standin.cloud;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Sends a device's plain command to the device on deviceHost and reads its reply. */
public class DeviceRelay {
    private static final int TIMEOUT_MS = 5000;
    private static final byte[] PROBE = "HF-A11ASSISTHREAD".getBytes(StandardCharsets.US_ASCII);

    private final String deviceHost;

    public DeviceRelay(String deviceHost) {
        this.deviceHost = deviceHost;
    }

    /**
     * Writes command to the device with that MAC and returns its first replyLength bytes (none
     * without waiting when replyLength is 0). No such device, or no reply in 5 s: IOException.
     */
    public byte[] send(String mac, byte[] command, int replyLength) throws IOException {
        checkMac(mac);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(deviceHost, 5577), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.getOutputStream().write(command);
            byte[] reply = new byte[replyLength];
            new DataInputStream(socket.getInputStream()).readFully(reply);
            return reply;
        }
    }

    /** Asks the device on deviceHost for its MAC (reply "ip,MAC,module id"). */
    private void checkMac(String mac) throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(PROBE, PROBE.length, new InetSocketAddress(deviceHost, 48899)));
            DatagramPacket reply = new DatagramPacket(new byte[256], 256);
            socket.receive(reply);
            String[] fields = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII).split(",");
            if (fields.length < 2 || !fields[1].trim().equalsIgnoreCase(mac)) {
                throw new IOException("no device " + mac + " on " + deviceHost);
            }
        }
    }
}
