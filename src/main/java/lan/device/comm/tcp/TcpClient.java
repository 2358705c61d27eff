package lan.device.comm.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/** One request and its reply to a device's TCP port (5577 by default). */
public class TcpClient {
    private final String host;
    private int port = 5577;
    private static final int TIMEOUT_MS = 3000;
    private Socket socket;

    public TcpClient(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Writes the request and returns what the device answers in its first reply. */
    public byte[] sendAndReceive(byte[] request) throws IOException {
        if (socket == null) {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
        }
        socket.getOutputStream().write(request);
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[1024];
        int length = in.read(buffer);
        if (length < 0) throw new IOException("connection closed");
        return Arrays.copyOf(buffer, length);
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
