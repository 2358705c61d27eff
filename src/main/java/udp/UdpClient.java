/*
 * Gives the app one broadcast-enabled UDP socket bound to a caller-chosen local port. send encodes
 * text as ASCII and sends it from the caller's thread. After start, a daemon thread passes each
 * received datagram to whichever listener is set at that moment. close ends that thread's loop.
 */
package udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A UDP socket on a local port with a receive thread that hands each datagram to its listener. */
public class UdpClient {
    public interface ReceiveListener {
        void onReceive(byte[] data);
    }

    private final DatagramSocket socket;
    /**
     * volatile, so a listener set from another thread is seen by the receive thread without
     * locking.
     */
    private volatile ReceiveListener receiveListener;

    public UdpClient(int localPort) throws SocketException {
        socket = new DatagramSocket(localPort);
        socket.setBroadcast(true);
    }

    public DatagramSocket getSocket() {
        return socket;
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void start() {
        Thread receiver = new Thread(() -> {
            // One buffer serves every datagram; any longer than 1024 bytes is cut short.
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    // Any receive failure ends the thread, including the exception that close
                    // causes.
                    return;
                }
                // Read once, so a listener cleared after the null check is never called as null.
                ReceiveListener listener = receiveListener;
                if (listener != null) {
                    // Copied to the packet's length, because the next receive overwrites the
                    // shared buffer.
                    listener.onReceive(Arrays.copyOf(packet.getData(), packet.getLength()));
                }
            }
        }, "udp-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    public void send(String text, String host, int port) throws IOException {
        // Characters outside ASCII are sent as '?'.
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }

    public void close() {
        socket.close();
    }
}
