/*
 * Drives each LAN job of the app against a device started at DEVICE_IP: deep-scan discovery, the
 * version-specific controllers from ConnectionFactory, request and reply channels, timer commands,
 * a queue that sends one command per tick, and ActivityMain handing a Wi-Fi change to
 * ConnectionManager. setUp joins Wi-Fi before each test. tearDown closes the controller, the
 * manager's connections and the device, so a test must keep what it opens in the device and
 * controller fields. Blocking requests go through inBackground, so the test thread stays free to
 * poll with waitFor.
 */
package com.welrerio.wifi.COMM;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.util.SparseArray;
import app.timer.TimerCommands;
import com.welrerio.wifi.ActivitySettingSwitch;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.concurrent.Callable;
import result.AsyncResult;
import timer.TimerListResult;
import britetec.device.ConnectionFactory;
import britetec.device.EncodedConnection;
import britetec.device.FramedConnection;
import britetec.device.PlainConnection;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.COMM.Protocol.CommandPackageBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import app.timer.CommandBuilder;
import network.WifiIpReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.device.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;
import z1.HexUtils;

/** The LAN jobs of the app, each against the device stand-in on 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class LanJobsTest {
    /**
     * Command sent by two tests; both then expect the device and the reported state to show power
     * off.
     */
    static final byte[] POWER_OFF = HexUtils.fromHex("71240FA4");
    /**
     * Closed in tearDown; tests that close it themselves set it to null so it is not closed a
     * second time.
     */
    private LedDeviceStandIn device;
    /**
     * Only a controller stored here is closed by tearDown; locally held controllers are not.
     */
    private LedDeviceController controller;

    @Before
    public void setUp() throws Exception {
        joinWifi();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.closeClient();
        // The manager is shared through getCurrent across tests, so its connections are closed
        // after every test, even one that used only a controller.
        ConnectionManager.getCurrent().closeConnections();
        if (device != null) device.close();
    }

    /** 31 R G B WW F0 0F cs: set the colour. */
    static byte[] colour(int r, int g, int b) {
        byte[] message = {0x31, (byte) r, (byte) g, (byte) b, 0, (byte) 0xF0, 0x0F, 0};
        // The checksum covers bytes 0 to 6; for colour(1, 2, 3) these are 31 01 02 03 00 F0 0F.
        message[7] = (byte) CommandBuilder.checksum(message, 7);
        return message;
    }

    @Test
    public void discoveryFindsTheDeviceOnTheLan() throws Exception {
        device = startDevice(4);
        List<Module> found = new CopyOnWriteArrayList<>();
        List<Integer> progressReports = new ArrayList<>();
        AtomicReference<HashMap<String, Module>> finished = new AtomicReference<>();
        // The scan starts from the IP address that WifiIpReader reports for the app.
        DeviceDiscover discover = new DeviceDiscover(new WifiIpReader(RuntimeEnvironment.getApplication()).getIpAddress());
        discover.setListener(new DeviceDiscover.DiscoverListener() {
            public void onProgressChanged(DeviceDiscover discoverer, int progress) { progressReports.add(progress); }
            public void onScanFinished(DeviceDiscover discoverer, HashMap<String, Module> modules) { finished.set(modules); }
            public void onFoundModule(DeviceDiscover discoverer, Module module) { found.add(module); }
        });
        discover.startDeepScan();
        // Deep scan gets up to 16 s to call onScanFinished.
        assertTrue(waitFor(16000, () -> finished.get() != null));
        // abort stops the discoverer before the assertions run, whether or not the scan has
        // already finished.
        discover.abort();

        // The first found module must be the device, reporting its IP, its MAC and the module id
        // as its type; the finished map is keyed by MAC.
        assertEquals(DEVICE_IP, found.get(0).getIpAddress());
        assertEquals(MAC, found.get(0).getMacAddress());
        assertEquals(MODULE_ID, found.get(0).getType());
        assertEquals(MAC, finished.get().get(MAC).getMacAddress());
        assertTrue(progressReports.get(progressReports.size() - 1) >= 8000);
    }

    /** Records what a controller reports; data replies that are states count as states. */
    static class Recorder implements LedDeviceController.DeviceControllerListener {
        /**
         * Every state from all three callbacks lands here, so last() gives the newest one,
         * whichever path delivered it.
         */
        final List<DeviceState> states = new CopyOnWriteArrayList<>();
        /**
         * Set from callbacks and read by waitFor lambdas, so volatile makes each write visible to
         * the polling thread.
         */
        volatile boolean disconnected;
        volatile boolean timedOut;
        public void onStateChanged(LedDeviceController c, DeviceState state) { states.add(state); }
        public void onDisconnected(LedDeviceController c) { disconnected = true; }
        public void onTimeout(LedDeviceController c) { timedOut = true; }
        public void onDataReceived(LedDeviceController c, byte[] data, int length) {
            // Data that does not parse as a whole, checksum-valid state gives null and is skipped.
            DeviceState state = CommandBuilder.DeviceStates.parse(data, false);
            if (state != null) states.add(state);
        }
        public void onStateConfirmed(LedDeviceController c, DeviceState state) { states.add(state); }
        DeviceState last() { return states.isEmpty() ? null : states.get(states.size() - 1); }
    }

    @Test
    public void controllerByProtocolVersionConnectsFollowsStateTakesCommandsAndSeesTheDeviceGo() throws Exception {
        // Versions 4, 8 and 10 must map, in order, to PlainConnection, EncodedConnection and
        // FramedConnection; each round starts a new device and a new controller.
        int[] versions = {4, 8, 10};
        Class<?>[] kinds = {PlainConnection.class, EncodedConnection.class, FramedConnection.class};
        for (int i = 0; i < versions.length; i++) {
            device = startDevice(versions[i]);
            controller = ConnectionFactory.createConnection(DEVICE_IP, device(versions[i]));
            assertEquals(kinds[i], controller.getClass());
            Recorder recorder = new Recorder();
            controller.setListener(recorder);
            controller.connect();
            // A first state must arrive after connect with no command sent by the test, showing
            // power on and the device's version.
            assertTrue(waitFor(5000, () -> recorder.last() != null));
            assertTrue(recorder.last().isPowerOn());
            assertEquals(versions[i], recorder.last().getVersionNum());

            controller.sendPacket(POWER_OFF);
            assertTrue(waitFor(3000, () -> !recorder.last().isPowerOn()));
            assertFalse(device.isPowerOn());
            // Index 1 because one message reaches the device before POWER_OFF, which must arrive
            // exactly as sent.
            assertArrayEquals(POWER_OFF, device.received().get(1));

            device.close();
            // Cleared so that tearDown does not close the device again; the next round assigns a
            // new one.
            device = null;
            assertTrue(waitFor(3000, () -> recorder.disconnected));
            assertFalse(controller.isReady());
        }
    }

    /** Runs a blocking request off the main thread, which meanwhile hands on the replies. */
    static <T> T inBackground(Callable<T> request) throws Exception {
        // Holds either the result or the thrown exception; null means not done, so a request that
        // returns null waits the full 8 s and fails the assert.
        AtomicReference<Object> reply = new AtomicReference<>();
        new Thread(() -> {
            try {
                reply.set(request.call());
            } catch (Exception e) {
                reply.set(e);
            }
        }).start();
        assertTrue(waitFor(8000, () -> reply.get() != null));
        return (T) reply.get();
    }

    static byte[] ask(DataChannel channel, byte[] request) throws Exception {
        // Callers parse the reply they get back as a device state.
        return inBackground(() -> channel.request(request, 3000, 14));
    }

    static BaseDeviceInfo connectThroughManager() throws Exception {
        ConnectionManager manager = ConnectionManager.getCurrent();
        // Polling checks the status as well as the presence of the entry, so callers get an entry
        // already marked OnLineLocal_Wifi.
        manager.startDiscovery();
        assertTrue(waitFor(8000, () -> manager.findDeviceInfoByMacAddress(MAC) != null
                && manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
        return manager.findDeviceInfoByMacAddress(MAC);
    }

    @Test
    public void channelFactoryAsksTheDeviceOverItsSessionOrANewTcpConnection() throws Exception {
        device = startDevice(10);
        // Given the manager's client for the device, ChannelFactory returns a SessionChannel that
        // asks over that connection; given a bare PlainConnection, it returns a TcpCommandChannel
        // that must connect to 5577 itself.
        DataChannel session = ChannelFactory.createChannel(ConnectionManager.getCurrent().getClient(connectThroughManager()));
        assertTrue(session instanceof SessionChannel);
        DeviceState state = CommandBuilder.DeviceStates.parse(ask(session, colour(1, 2, 3)), false);
        assertEquals(3, state.getBlue());
        // rgb() confirms the device applied the colour, not just that a state came back.
        assertArrayEquals(new int[]{1, 2, 3}, device.rgb());

        DataChannel tcp = ChannelFactory.createChannel(new PlainConnection(DEVICE_IP, device(4)));
        assertTrue(tcp instanceof TcpCommandChannel);
        assertTrue(tcp.connect(5577));
        state = CommandBuilder.DeviceStates.parse(ask(tcp, colour(4, 5, 6)), false);
        // reset runs before the asserts, so the channel is reset even if one of them fails.
        tcp.reset();
        assertEquals(6, state.getBlue());
        assertArrayEquals(new int[]{4, 5, 6}, device.rgb());
    }

    @Test
    public void timerCommandsReadTheClockTimersAndPowerOnStatesOfAConnectedDevice() throws Exception {
        device = startDevice(10);
        BaseDeviceInfo info = connectThroughManager();
        byte[] setTimers = new byte[16];
        setTimers[0] = 0x21;
        setTimers[1] = (byte) 0xF0;
        // Bytes 0 and 1 are set and byte 15 holds the checksum over bytes 0 to 14; the rest stays
        // zero.
        setTimers[15] = (byte) CommandBuilder.checksum(setTimers, 15);
        AsyncResult<byte[]> set = inBackground(() -> TimerCommands.sendRawPacket(info, setTimers, 14, 3000));
        assertNotNull(set.getResult());

        AsyncResult<TimerListResult> timers = inBackground(() -> TimerCommands.getTimers(info));
        // After that raw send, the device must report one timer, and the clock in the reply must
        // carry the current year.
        assertEquals(1, timers.getResult().timers.size());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), timers.getResult().clock.get(Calendar.YEAR));
        AsyncResult<SparseArray<ActivitySettingSwitch.ElectrifyState>> power = inBackground(() -> TimerCommands.getElectrifyStates(info));
        assertEquals(ActivitySettingSwitch.ElectrifyState.STATE_KEEP, power.getResult().get(4));
        // Output 4 must read STATE_KEEP, and the last message the device received must start with
        // 0x32, the request sent by getElectrifyStates.
        assertEquals(0x32, device.received().get(device.received().size() - 1)[0]);
    }

    @Test
    public void electrifyQueryWithAnUnreadableReplyFails() throws Exception {
        // A bare ServerSocket on DEVICE_IP port 5577 reads one request, answers with seven zero
        // bytes and holds the connection for a second.
        try (ServerSocket module = new ServerSocket(5577, 1, InetAddress.getByName(DEVICE_IP))) {
            new Thread(() -> {
                try (Socket s = module.accept()) {
                    s.getInputStream().read(new byte[16]);
                    s.getOutputStream().write(new byte[7]);
                    Thread.sleep(1000);
                } catch (Exception ignored) { }
            }).start();
            AsyncResult<SparseArray<ActivitySettingSwitch.ElectrifyState>> power = inBackground(() -> TimerCommands.getElectrifyStates(device(4)));
            // For that short reply, getElectrifyStates must give no result and the error "Response
            // empty".
            assertNull(power.getResult());
            assertEquals("Response empty", power.getError());
        }
    }

    /**
     * Wraps raw bytes as a CommandPackageBase so the queue can carry them; sendCommandPackage
     * below casts back to Command.
     */
    static class Command extends CommandPackageBase {
        final byte[] bytes;
        Command(byte[] bytes) { this.bytes = bytes; }
    }

    @Test
    public void commandQueueSenderSendsOldestFirstOnePerTick() throws Exception {
        device = startDevice(4);
        controller = ConnectionFactory.createConnection(DEVICE_IP, device(4));
        controller.connect();
        assertTrue(waitFor(5000, controller::isReady));
        List<Long> sentAt = new CopyOnWriteArrayList<>();
        CommandQueueSender queue = new CommandQueueSender() {
            public void sendCommandPackage(CommandPackageBase command) {
                sentAt.add(System.currentTimeMillis());
                controller.sendPacket(((Command) command).bytes);
            }
        };
        // With 300 as the new first argument, sends must be at least 250 ms apart, which a 40 ms
        // timer still running would break.
        queue.startSendQuery(40, 4);
        queue.startSendQuery(300, 4); // started again: only the new timer sends
        // All three colours are queued at once, so the send order shows the queue is oldest first.
        for (int i = 1; i <= 3; i++) queue.addCommandPackageToQuery(new Command(colour(i, i, i)));
        assertTrue(waitFor(3000, () -> sentAt.size() == 3));
        // Stopping before the checks keeps any further tick from sending.
        queue.stop();

        assertTrue(sentAt.get(2) - sentAt.get(1) >= 250 && sentAt.get(1) - sentAt.get(0) >= 250);
        // Waiting until the third colour is applied ensures all three colour messages are in
        // received() before it is read.
        assertTrue(waitFor(2000, () -> device.rgb()[0] == 3));
        // Only messages starting with 0x31 are compared, since received() also holds messages the
        // controller sent on its own.
        List<String> colours = device.received().stream().filter(m -> m[0] == 0x31)
                .map(HexUtils::toHex).collect(Collectors.toList());
        assertEquals(HexUtils.toHex(colour(1, 1, 1)), colours.get(0));
        assertEquals(HexUtils.toHex(colour(3, 3, 3)), colours.get(2));
    }

    @Test
    public void activityMainOnWifiChangeHasTheManagerFindTheDeviceAndKeepItsState() throws Exception {
        device = startDevice(8);
        ConnectionManager manager = ConnectionManager.getCurrent();
        List<Object> notices = new CopyOnWriteArrayList<>();
        manager.addObserver((o, arg) -> notices.add(arg));
        // Building ActivityMain with action ACTION_WIFI_CHANGE must be enough for the manager to
        // find the device; the test starts no discovery itself.
        Robolectric.buildActivity(ActivityMain.class, new Intent("ACTION_WIFI_CHANGE")).setup();
        assertTrue(waitFor(8000, () -> manager.findDeviceInfoByMacAddress(MAC) != null
                && manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
        BaseDeviceInfo info = manager.findDeviceInfoByMacAddress(MAC);
        assertEquals(DEVICE_IP, info.getAddress());
        assertEquals(MODULE_ID, info.getModuleInfo().moduleId);
        // A version-8 device gets an EncodedConnection as its manager client, the same kind the
        // factory picks in the version test.
        assertTrue(manager.getClient(info) instanceof EncodedConnection);
        assertTrue(info.isPowerOn());

        // sendCommand goes through the manager's client; the info's power state must follow and
        // observers must be told NotifyChangedType_DeviceStateChanged.
        manager.sendCommand(info, POWER_OFF);
        assertTrue(waitFor(3000, () -> !info.isPowerOn()));
        assertFalse(device.isPowerOn());
        assertTrue(notices.contains(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged));

        device.close();
        device = null;
        // Once the device closes, the info must go Offline and the manager must drop its client.
        assertTrue(waitFor(3000, () -> info.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.Offline));
        assertNull(manager.getClient(info));
    }
}
