package remote.api.core.service;

import com.welrerio.wifi.Common.App;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import netutil.IpUtils;
import network.WifiIpReader;
import remote.api.core.result.ResponseResult;
import welrerio.wifi.library.model.Module;

/**
 * The Wi-Fi module of a device whose access point the phone is on, over its UDP port 48899: the
 * discovery probe finds it, and plain-text commands ("AT+...\r", answered "+ok[=value]") read its
 * security id and take the router settings. Blocking calls.
 */
public final class ModuleService {
    static final int PORT = 48899;
    static final String PROBE = "HF-A11ASSISTHREAD";
    static final int TIMEOUT_MS = 3000;

    private ModuleService() {
    }

    /** The module behind the access point: the first answer to the probe on the phone's /24. */
    public static ResponseResult getModuleInfo() {
        int phoneIp = new WifiIpReader(App.getContext()).getIpAddress();
        if (phoneIp == 0) return ResponseResult.failure("no Wi-Fi");
        String prefix = IpUtils.toSubnetPrefix(phoneIp);
        String own = IpUtils.toIpString(phoneIp);
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] probe = PROBE.getBytes(StandardCharsets.US_ASCII);
            for (int host = 1; host < 255; host++) {
                String ip = prefix + host;
                if (!ip.equals(own)) socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(ip), PORT));
            }
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[256];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Module module = Module.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
                if (module != null) return ResponseResult.success(module);
            }
        } catch (SocketTimeoutException e) {
            return ResponseResult.failure("no module answered");
        } catch (IOException e) {
            return ResponseResult.failure(String.valueOf(e.getMessage()));
        }
    }

    /** The module's security id (AT+SECID), which the cloud's encrypted bind needs. */
    public static ResponseResult getSecurityId(String ip) {
        try {
            String reply = sendCommand(ip, "AT+SECID");
            return reply.startsWith("+ok=") ? ResponseResult.success(reply.substring(4)) : ResponseResult.failure(reply);
        } catch (IOException e) {
            return ResponseResult.failure(String.valueOf(e.getMessage()));
        }
    }

    /** Sends one command and returns the module's answer without its line end. */
    public static String sendCommand(String ip, String command) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = (command + "\r").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), PORT));
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[256];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
        }
    }
}
