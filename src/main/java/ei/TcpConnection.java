package ei;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP client to one device. The socket exists from construction (so it can be bound to a network
 * before connecting); connect() blocks, then a reader thread hands each chunk read, as a fresh
 * array, to onReceived. onConnectionState reports 3 (connected), 1 (connect failed) and 2 (the
 * device closed or dropped the connection); close() reports nothing.
 */
public class TcpConnection {
    private static final int CONNECT_TIMEOUT = 5000;
    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tcp-writer");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closed;

    public TcpConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void onConnectionState(int state) {
    }

    public void onReceived(byte[] data, int length) {
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean connect() {
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            if (!closed) {
                closed = true;
                onConnectionState(1);
            }
            return false;
        }
        Thread reader = new Thread(this::readLoop, "tcp-reader-" + host);
        reader.setDaemon(true);
        reader.start();
        onConnectionState(3);
        return true;
    }

    private void readLoop() {
        byte[] buffer = new byte[2048];
        try {
            InputStream in = socket.getInputStream();
            int length;
            while ((length = in.read(buffer)) > 0) {
                onReceived(Arrays.copyOf(buffer, length), length);
            }
        } catch (IOException ignored) {
            // closed or dropped: reported below unless close() did it
        }
        if (!closed) {
            close();
            onConnectionState(2);
        }
    }

    /** Queues the data; a writer thread sends it, so any thread (the main one too) may call this. */
    public void send(byte[] data) {
        if (!closed) {
            writer.execute(() -> sendImmediate(data));
        }
    }

    /** Writes the data at once on the calling thread. */
    public synchronized void sendImmediate(byte[] data) {
        if (closed || !socket.isConnected()) {
            return;
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            utils.AppLog.log("TcpConnection send to " + host + " failed: " + e);
        }
    }

    public void close() {
        closed = true;
        writer.shutdown();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
