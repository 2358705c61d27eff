/*
 * Exercises the reply parsing and failure handling beneath the LAN controllers. State and timer
 * replies must be whole and pass their checksum, and Module.parse must reject a bare
 * acknowledgement. FramedConnection must join a frame split across two reads and drop one whose
 * last byte is altered. A TCP channel and a controller must report time-outs once the device at
 * DEVICE_IP has closed. PlainConnection must confirm the state only once per connection. Each test
 * pushes byte buffers or real sockets through the helpers from LanTestSupport and polls with
 * waitFor.
 */
package com.welrerio.wifi.COMM;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;

import britetec.device.ConnectionFactory;
import britetec.device.FramedConnection;
import britetec.device.PlainConnection;
import com.welrerio.wifi.Device.DeviceState;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import app.timer.CommandBuilder;
import frame.CommandFrameCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.device.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;
import z1.HexUtils;

/** The parsing and error paths the LAN jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LanErrorsTest {
    /** On, red, version 9. */
    static final byte[] STATE = HexUtils.fromHex("81 33 23 61 23 01 FF 00 00 00 09 00 F0 54");

    @Test
    public void repliesAreParsedOnlyWhenWholeAndChecked() {
        DeviceState state = CommandBuilder.DeviceStates.parse(STATE, false);
        assertTrue(state.isPowerOn());
        assertEquals(0xFF, state.getRed());
        assertEquals(9, state.getVersionNum());
        // A copy one byte short of the 14-byte reply must give null instead of a state.
        assertNull(CommandBuilder.DeviceStates.parse(Arrays.copyOf(STATE, 13), false));
        byte[] wrongChecksum = STATE.clone();
        // The last byte is the one the test treats as the checksum, so raising it by one must make
        // parse return null.
        wrongChecksum[13]++;
        assertNull(CommandBuilder.DeviceStates.parse(wrongChecksum, false));

        byte[] timers = new byte[88];
        timers[0] = 0x0F;
        timers[1] = 0x22;
        // The last byte is computed by checksum over the first 87 bytes, so this otherwise mostly
        // zero buffer passes the check and yields six timers.
        timers[87] = (byte) CommandBuilder.checksum(timers, 87);
        assertEquals(6, CommandBuilder.DeviceStates.parseTimers88(timers).size());
        // The same 88 bytes must not be accepted by parseTimers94.
        assertNull(CommandBuilder.DeviceStates.parseTimers94(timers));
        // With the checksum now off by one, parseTimers88 must also return null.
        timers[87]++;
        assertNull(CommandBuilder.DeviceStates.parseTimers88(timers));

        // A line with no comma-separated fields gives no Module, while a three-field line yields
        // one whose IP address is the first field.
        assertNull(Module.parse("+ok"));
        assertEquals("127.0.0.5", Module.parse("127.0.0.5,b4e842e10588,AK001-ZJ2101").getIpAddress());
    }

    @Test
    public void framedConnectionJoinsSplitFramesAndDropsWrongChecksums() throws Exception {
        // No socket is opened here; frames are pushed straight into onReceived as if read from the
        // network.
        FramedConnection connection = new FramedConnection(DEVICE_IP, device(10));
        List<String> data = new CopyOnWriteArrayList<>();
        connection.setListener(new LanJobsTest.Recorder() {
            @Override
            public void onDataReceived(LedDeviceController c, byte[] reply, int seq) {
                data.add(HexUtils.toHex(reply) + "/" + seq);
            }
        });
        // The 5 passed to encodeFrame is what the listener later receives as the sequence number,
        // hence the expected suffix "/5".
        byte[] frame = CommandFrameCodec.encodeFrame(STATE, 1, 5, 2);
        assertTrue((frame[frame.length - 1] & 0xFF) >= 0x80);
        // The first 12 bytes alone must produce no callback; only the second read completes the
        // frame.
        connection.onReceived(Arrays.copyOf(frame, 12), 12);
        connection.onReceived(Arrays.copyOfRange(frame, 12, frame.length), frame.length - 12);
        byte[] wrong = frame.clone();
        // A copy with its last byte changed must be dropped, so exactly one entry is expected in
        // data.
        wrong[wrong.length - 1]++;
        connection.onReceived(wrong, wrong.length);
        // The condition is never true, so this waits the full 200 ms, giving any late or wrongly
        // accepted frame time to show up.
        waitFor(200, () -> false);
        assertEquals(Arrays.asList(HexUtils.toHex(STATE) + "/5"), data);
    }

    @Test
    public void requestsFailWhenTheDeviceIsGone() throws Exception {
        LedDeviceStandIn device = startDevice(4);
        TcpCommandChannel channel = new TcpCommandChannel(DEVICE_IP);
        assertTrue(channel.connect(5577));
        device.close();
        // The pause lets the close take effect before the request is sent.
        Thread.sleep(200);
        try {
            // With the device gone, the request must throw within its 1000 ms limit with a message
            // starting with "request time out".
            channel.request(CommandBuilder.buildQueryCommand(), 1000, 14);
            fail("no time-out");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("request time out"));
        }
        channel.reset();
        // After reset, a fresh channel to port 5577 must fail to connect because nothing is
        // listening any more.
        assertFalse(new TcpCommandChannel(DEVICE_IP).connect(5577));

        // With the device closed, connect on the controller the factory builds must end in
        // onTimeout and leave it not ready.
        LedDeviceController controller = ConnectionFactory.createConnection(DEVICE_IP, device(4));
        LanJobsTest.Recorder recorder = new LanJobsTest.Recorder();
        controller.setListener(recorder);
        controller.connect();
        assertTrue(waitFor(3000, () -> recorder.timedOut));
        assertFalse(controller.isReady());
    }

    @Test
    public void aPlainConnectionConfirmsTheStateOnlyOncePerConnection() throws Exception {
        LedDeviceStandIn device = startDevice(4);
        LedDeviceController controller = new PlainConnection(DEVICE_IP, device(4));
        AtomicInteger replies = new AtomicInteger();
        AtomicInteger confirmed = new AtomicInteger();
        controller.setListener(new LanJobsTest.Recorder() {
            @Override
            public void onDataReceived(LedDeviceController c, byte[] reply, int length) { replies.incrementAndGet(); }
            @Override
            public void onStateConfirmed(LedDeviceController c, DeviceState state) { confirmed.incrementAndGet(); }
        });
        try {
            controller.connect();
            // The first reply after connect counts as data and also confirms the state; the reply
            // to the later sendQuery is data only, so confirmed must stay at 1 while replies
            // reaches 2.
            assertTrue(waitFor(5000, () -> replies.get() == 1));
            controller.sendQuery();
            assertTrue(waitFor(3000, () -> replies.get() == 2));
            assertEquals(1, confirmed.get());
        } finally {
            // The finally block closes the client and the device even when an assertion fails, so
            // neither outlives the test.
            controller.closeClient();
            device.close();
        }
    }
}
