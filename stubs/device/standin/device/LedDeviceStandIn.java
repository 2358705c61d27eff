// Stand-in for the Wi-Fi LED controller itself (the device, which is not rebuilt): a plain
// controller on loopback that answers the discovery probe HF-A11ASSISTHREAD on UDP 48899 and the
// plain and framed (B0 B1 B2 B3) protocols on TCP 5577 from the state it keeps, so that a command
// changes what the next query returns. See README, "stubs/device".
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LedDeviceStandIn {
    static final int TCP_PORT = 5577;
    static final int UDP_PORT = 48899;
    static final String PROBE = "HF-A11ASSISTHREAD";
    /** Device type reported in byte 1 of the state. */
    static final int DEVICE_TYPE = 0x33;
    /** The device types a start can choose: a white bulb, a dimmer, an RGB controller. */
    public static final int TYPE_BULB = 0x0E, TYPE_DIMMER = 0x21, TYPE_RGB = DEVICE_TYPE;

    private final String bindAddress;
    private final String mac;
    private final String moduleId;
    private final int protocolVersion;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private final List<Socket> clients = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    private Thread acceptor;
    private Thread prober;
    private int deviceType = DEVICE_TYPE;
    /** The last music mode (62) and candle effect (39: code, amplitude, brightness, speed). */
    private int musicMode = -1;
    private int[] candle;
    /** The last power-over-duration message (73): target on, fade (10 ms), delay (s). */
    private int[] powerOverDuration;

    private boolean powerOn = true;
    private int mode = 0x61;
    private int speed = 1;
    private int[] rgb = {0xFF, 0xFF, 0xFF};
    private int warmWhite;
    private int coldWhite;
    private int colourMode = 0xF0;
    private Duration clockOffset = Duration.ZERO;
    /** Six 14-byte timer records, as the 88-byte timers reply carries them. */
    private byte[] timers = new byte[6 * 14];
    /** Power-on state per channel 1-4: 0x0F always on, 0xFF always off, 0xF0 keep last. */
    private byte[] electrify = {(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0};
    /** The symphony step running on the strip and the symphony kept (10 bytes a step, as sent). */
    private int[] symphonyRunning;
    private final List<int[]> symphonySteps = new ArrayList<>();
    /** The last colourful preset message of a strip (see setStaticColorful). */
    private int[] staticColorful;

    private LedDeviceStandIn(String bindAddress, String mac, String moduleId, int protocolVersion)
            throws IOException {
        this.bindAddress = bindAddress;
        this.mac = mac;
        this.moduleId = moduleId;
        this.protocolVersion = protocolVersion;
        InetAddress address = InetAddress.getByName(bindAddress);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, TCP_PORT));
        try {
            udp = new DatagramSocket(new InetSocketAddress(address, UDP_PORT));
        } catch (IOException e) {
            server.close();
            throw e;
        }
    }

    /** Listening on bindAddress (TCP 5577, UDP 48899) when it returns. */
    public static LedDeviceStandIn start(String bindAddress, String mac, String moduleId,
                                         int protocolVersion) throws IOException {
        LedDeviceStandIn device = new LedDeviceStandIn(bindAddress, mac, moduleId, protocolVersion);
        device.acceptor = runInBackground(device::acceptConnections);
        device.prober = runInBackground(device::answerProbes);
        return device;
    }

    /** A device of the given type (TYPE_BULB, TYPE_DIMMER, TYPE_RGB). */
    public static LedDeviceStandIn start(String bindAddress, String mac, String moduleId,
                                         int protocolVersion, int deviceType) throws IOException {
        LedDeviceStandIn device = start(bindAddress, mac, moduleId, protocolVersion);
        device.setDeviceType(deviceType);
        return device;
    }

    public synchronized void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Args: mac moduleId protocolVersion [bindAddress [deviceType (hex) | routerSsid:routerPassword (AP mode)]...];
     * runs until killed.
     */
    public static void main(String[] args) throws Exception {
        String bindAddress = args.length > 3 ? args[3] : "127.0.0.2";
        LedDeviceStandIn device = start(bindAddress, args[0], args[1], Integer.parseInt(args[2]));
        for (int i = 4; i < args.length; i++) {
            if (args[i].contains(":")) device.apMode(args[i].split(":", 2)[0], args[i].split(":", 2)[1]);
            else device.setDeviceType(Integer.parseInt(args[i], 16));
        }
        System.out.println("LED device stand-in " + args[0] + " (" + args[1] + ", protocol "
                + args[2] + ") on " + bindAddress + ": TCP " + TCP_PORT + ", UDP " + UDP_PORT);
        Thread.currentThread().join();
    }

    /**
     * Frees both ports at once and drops the open connections. A socket closed while a thread
     * waits on it is only released when that thread leaves, hence the joins.
     */
    public void close() {
        udp.close();
        try {
            server.close();
            acceptor.join();
            prober.join();
        } catch (IOException | InterruptedException ignored) {
        }
        synchronized (clients) {
            for (Socket client : clients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized int[] rgb() {
        return rgb.clone();
    }

    public synchronized int warmWhite() {
        return warmWhite;
    }

    public synchronized int coldWhite() {
        return coldWhite;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int musicMode() {
        return musicMode;
    }

    public synchronized int[] candle() {
        return candle == null ? null : candle.clone();
    }

    public synchronized int[] powerOverDuration() {
        return powerOverDuration == null ? null : powerOverDuration.clone();
    }

    /** The symphony step last run on the strip (effect, speed, RGB, RGB, direction, section), or null. */
    public synchronized int[] symphonyRunning() {
        return symphonyRunning == null ? null : symphonyRunning.clone();
    }

    /** The steps of the symphony the device keeps, each as symphonyRunning() gives one. */
    public synchronized List<int[]> symphonySteps() {
        return new ArrayList<>(symphonySteps);
    }

    /** Every plain message that reached the device, unframed, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    private static Thread runInBackground(Runnable job) {
        Thread thread = new Thread(job, "led-device-stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void answerProbes() {
        byte[] buffer = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (answerApMode(text, packet)) continue;
                if (PROBE.equals(text)) {
                    byte[] reply = (bindAddress + "," + mac + "," + moduleId).getBytes(StandardCharsets.US_ASCII);
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptConnections() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                client.setTcpNoDelay(true);
                synchronized (clients) {
                    clients.add(client);
                }
                runInBackground(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Each connection on its own: every request read gets its reply in one write. */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                for (byte[] reply : answer(Arrays.copyOf(buffer, length))) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Splits a read into its messages (framed ones by their length, plain ones by checksum). */
    private List<byte[]> answer(byte[] data) {
        List<byte[]> replies = new ArrayList<>();
        int at = 0;
        while (at < data.length) {
            if (isFrame(data, at)) {
                int length = ((data[at + 8] & 0xFF) << 8) | (data[at + 9] & 0xFF);
                int end = Math.min(data.length, at + 11 + length);
                byte[] inner = Arrays.copyOfRange(data, at + 10, Math.min(end, at + 10 + length));
                replies.add(frame(Arrays.copyOfRange(data, at, at + 8), handle(inner)));
                at = end;
            } else {
                int end = plainMessageEnd(data, at);
                replies.add(handle(Arrays.copyOfRange(data, at, end)));
                at = end;
            }
        }
        return replies;
    }

    private static boolean isFrame(byte[] data, int at) {
        return data.length - at >= 10 && (data[at] & 0xFF) == 0xB0 && (data[at + 1] & 0xFF) == 0xB1
                && (data[at + 2] & 0xFF) == 0xB2 && (data[at + 3] & 0xFF) == 0xB3;
    }

    /** The whole rest when its last byte is its checksum, else the shortest such message. */
    private static int plainMessageEnd(byte[] data, int at) {
        if (checksum(data, at, data.length - 1) == (data[data.length - 1] & 0xFF)) {
            return data.length;
        }
        for (int end = at + 4; end < data.length; end++) {
            if (checksum(data, at, end - 1) == (data[end - 1] & 0xFF)) {
                return end;
            }
        }
        return data.length;
    }

    /** The request's header bytes 0-7 (so bytes 6 and 7, version and sequence, are echoed). */
    private static byte[] frame(byte[] header, byte[] payload) {
        byte[] frame = Arrays.copyOf(header, 11 + payload.length);
        frame[8] = (byte) (payload.length >> 8);
        frame[9] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 10, payload.length);
        frame[frame.length - 1] = (byte) checksum(frame, 0, frame.length - 1);
        return frame;
    }

    static int checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /** Ends a reply with its checksum byte. */
    private static byte[] withChecksum(int... bytes) {
        byte[] message = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            message[i] = (byte) bytes[i];
        }
        message[bytes.length] = (byte) checksum(message, 0, bytes.length);
        return message;
    }

    /** Applies one plain message to the state and returns the reply. */
    private synchronized byte[] handle(byte[] message) {
        received.add(message);
        int[] m = new int[message.length];
        for (int i = 0; i < message.length; i++) {
            m[i] = message[i] & 0xFF;
        }
        switch (m.length == 0 ? 0 : m[0]) {
            case 0x11:
                return clockReply();
            case 0x22:
                return timersReply();
            case 0x32:
                return withChecksum(0x0F, 0x32, electrify[0], electrify[1], electrify[2], electrify[3]);
            case 0x71:
                if (m.length > 1 && (m[1] == 0x23 || m[1] == 0x24)) {
                    powerOn = m[1] == 0x23;
                }
                break;
            case 0x31:
                setColour(m);
                break;
            case 0x61:
                if (m.length >= 4) {
                    mode = m[1];
                    speed = m[2];
                }
                break;
            case 0x10:
                if (m.length >= 9) {
                    LocalDateTime set = LocalDateTime.of(2000 + m[2], m[3], m[4], m[5], m[6], m[7]);
                    clockOffset = Duration.between(LocalDateTime.now(), set);
                }
                break;
            case 0x5C:
                if (m.length >= 3) temperatureUnit = m[1];
                break;
            case 0xA1:
            case 0xA2:
                keepSymphony(m);
                break;
            case 0x21:
                System.arraycopy(message, 1, timers, 0, Math.max(0, Math.min(timers.length, message.length - 2)));
                break;
            case 0x73:
                if (m.length >= 10) {
                    switchOverDuration(m[2] == 0x23, (m[3] << 16) | (m[4] << 8) | m[5], (m[6] << 8) | m[7]);
                }
                break;
            case 0x35:
                if (m.length >= 6) {
                    warmWhite = Math.round(m[2] * m[1] * 255 / 10000f);
                    coldWhite = Math.round(m[2] * (100 - m[1]) * 255 / 10000f);
                    speed = m[3];
                    colourMode = 0x0F;
                    mode = 0x61;
                }
                break;
            case 0x41:
                if (m.length >= 7) {
                    rgb = new int[]{m[1], m[2], m[3]};
                    speed = m[4];
                    colourMode = 0xF0;
                    mode = 0x61;
                }
                break;
            case 0x62:
                if (m.length >= 4) {
                    musicMode = m[1];
                    mode = 0x62;
                }
                break;
            case 0x39:
                if (m.length >= 10) {
                    candle = new int[]{m[1], m[2], m[3], m[4]};
                    mode = 0x39;
                }
                break;
            case 0x59:
                setStaticColorful(m);
                break;
            default:
                break;
        }
        // The state query, and every command: the new state, so a sender waiting for any reply gets one.
        return withChecksum(0x81, deviceType, powerOn ? 0x23 : 0x24, mode, 0x23, speed,
                rgb[0], rgb[1], rgb[2], warmWhite, protocolVersion, coldWhite, colourMode);
    }

    /** The switch happens after the delay (at once without one); the fade only shapes it. */
    private void switchOverDuration(boolean on, int fade, int delaySeconds) {
        powerOverDuration = new int[]{on ? 1 : 0, fade, delaySeconds};
        if (delaySeconds == 0) {
            powerOn = on;
            return;
        }
        runInBackground(() -> {
            try {
                Thread.sleep(delaySeconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                powerOn = on;
            }
        });
    }

    /**
     * 31 R G B WW mask 0F cs (8 bytes) or 31 R G B WW CW mask 0F cs (9 bytes); mask 0xF0 sets the
     * colour only, 0x0F the white levels only, anything else both.
     */
    private void setColour(int[] m) {
        if (m.length < 8) {
            return;
        }
        int mask = m[m.length - 3];
        if (mask != 0x0F) {
            rgb = new int[]{m[1], m[2], m[3]};
        }
        if (mask != 0xF0) {
            warmWhite = m[4];
            coldWhite = m.length >= 9 ? m[5] : coldWhite;
        }
        colourMode = mask;
        mode = 0x61;
    }

    /** A1 step 0F cs runs the step; A2 count steps 0F cs keeps the steps and runs the first. */
    private void keepSymphony(int[] m) {
        int at = m[0] == 0xA1 ? 1 : 2;
        int count = m[0] == 0xA1 ? 1 : m[1];
        if (m.length < at + count * 10 + 2) {
            return;
        }
        if (m[0] == 0xA2) {
            symphonySteps.clear();
            for (int i = 0; i < count; i++) {
                symphonySteps.add(Arrays.copyOfRange(m, at + i * 10, at + i * 10 + 10));
            }
        }
        symphonyRunning = count == 0 ? null : Arrays.copyOfRange(m, at, at + 10);
    }

    /**
     * A strip's colourful preset: 59, 01 gradual or 02 pure, beads lit (2 bytes), count, count x
     * (R G B position), 0F, cs. Kept whole; the state shows mode 59 and the first colour.
     */
    private void setStaticColorful(int[] m) {
        if (m.length < 7 || m.length != 7 + m[4] * 4) {
            return;
        }
        staticColorful = new int[m.length - 2];
        System.arraycopy(m, 0, staticColorful, 0, staticColorful.length);
        mode = 0x59;
        if (m[4] > 0) {
            rgb = new int[]{m[5], m[6], m[7]};
        }
    }

    /** The last colourful preset the strip took (without 0F and the checksum), null before one. */
    public synchronized int[] staticColorful() {
        return staticColorful == null ? null : staticColorful.clone();
    }

    /** 0F 11 14 yy MM dd hh mm ss weekday(1 Monday - 7 Sunday) 00 cs */
    private byte[] clockReply() {
        LocalDateTime now = LocalDateTime.now().plus(clockOffset);
        return withChecksum(0x0F, 0x11, 0x14, now.getYear() - 2000, now.getMonthValue(),
                now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(),
                now.getDayOfWeek().getValue(), 0x00);
    }

    /** 0F 22, six 14-byte records, 00, cs: 88 bytes. */
    private byte[] timersReply() {
        byte[] reply = new byte[88];
        reply[0] = 0x0F;
        reply[1] = 0x22;
        System.arraycopy(timers, 0, reply, 2, timers.length);
        reply[87] = (byte) checksum(reply, 0, 87);
        return reply;
    }

    // AP mode (the set-up): the device's own access point, where its module takes plain-text
    // commands on UDP 48899 ("AT+...\r", answered "+ok[=value]") beside the probe and TCP 5577.
    /** A digital light's temperature unit: 0 Celsius, 1 Fahrenheit. */
    private int temperatureUnit;
    private String apRouterSsid;
    private String apRouterPassword;
    private String setSsid;
    private String setKey;
    private boolean stationMode;
    private String joinedRouter;
    private boolean offLan;

    /**
     * Puts the device in AP mode; the router it can reach is routerSsid with routerPassword. After
     * the router settings and the restart (AT+Z) it leaves AP mode: on that router it answers as on
     * the LAN; given any other router or password it stays off the LAN (answers no probe).
     */
    public synchronized LedDeviceStandIn apMode(String routerSsid, String routerPassword) {
        apRouterSsid = routerSsid;
        apRouterPassword = routerPassword;
        return this;
    }

    public synchronized int temperatureUnit() {
        return temperatureUnit;
    }

    public synchronized boolean inApMode() {
        return apRouterSsid != null;
    }

    /** The router the device joined when it left AP mode (null before, or when it could not). */
    public synchronized String joinedRouter() {
        return joinedRouter;
    }

    public String securityId() {
        return securityId(mac);
    }

    /** The security id a module of that MAC answers to AT+SECID; the cloud stand-in checks it at the secure bind. */
    public static String securityId(String mac) {
        return "SID-" + mac;
    }

    /** Whether the datagram was an AP-mode command (answered here) or must go unanswered (off the LAN). */
    private boolean answerApMode(String text, DatagramPacket packet) throws IOException {
        String reply;
        synchronized (this) {
            if (offLan) return true;
            if (apRouterSsid == null || !text.startsWith("AT+")) return false;
            reply = apCommand(text.trim());
        }
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
        return true;
    }

    private String apCommand(String command) {
        if (command.equals("AT+SECID")) return "+ok=" + securityId();
        if (command.startsWith("AT+WSSSID=")) {
            setSsid = command.substring(10);
            return "+ok";
        }
        if (command.startsWith("AT+WSKEY=")) {
            String[] key = command.substring(9).split(",", 3);
            setKey = key.length == 3 ? key[2] : "";
            return "+ok";
        }
        if (command.equals("AT+WMODE=STA")) {
            stationMode = true;
            return "+ok";
        }
        if (command.equals("AT+Z") && stationMode) {
            if (apRouterSsid.equals(setSsid) && apRouterPassword.equals(setKey)) joinedRouter = setSsid;
            else offLan = true;
            apRouterSsid = null;
            return "+ok";
        }
        return "+ERR";
    }
}
