package com.welrerio.wifi.flutter;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;
import z1.HexUtils;

/** The Flutter plug-ins' jobs, each asked over the engine's messenger as the Dart pages ask. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginsTest {
    static final String PAGES = "dev.flutter.pigeon.BriteTecAppApi.";
    static final String CONTROL = "dev.flutter.pigeon.FlutterDeviceControlApi.";
    static final String CALLBACK = "dev.flutter.pigeon.NativeDeviceControlCallbackApi.";
    static final String STATE_QUERY = "818A8B96";
    private static final Object NO_REPLY = new Object();
    private final StandardMessageCodec codec = new StandardMessageCodec();
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private BinaryMessenger dart;
    private LedDeviceStandIn device;

    /** ActivityMain as the launcher starts it; with a device, the stand-in on the phone's Wi-Fi and ActivityMain has found it. */
    private void launch(boolean withDevice) throws Exception {
        if (withDevice) {
            device = startDevice(4);
            joinWifi();
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        dart = main.getFlutterEngine().getDartMessenger();
        if (withDevice) {
            assertTrue(waitFor(15000, () -> status() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
        }
    }

    private static BaseDeviceInfo.ConnectionStatus status() {
        BaseDeviceInfo found = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC);
        return found == null ? null : found.getConnectionStatus();
    }

    @After
    public void tearDown() {
        ConnectionManager.getCurrent().closeConnections();
        if (device != null) device.close();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Sends the message as Dart does and returns the decoded reply (NO_REPLY when none came in time). */
    private Object send(String channel, ByteBuffer message, long ms) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        dart.send(channel, message, bytes -> reply.set(codec.decodeMessage(bytes)));
        waitFor(ms, () -> reply.get() != null);
        return reply.get() == null ? NO_REPLY : reply.get();
    }

    private Map<?, ?> call(String channel, Object message) throws Exception {
        return (Map<?, ?>) send(channel, codec.encodeMessage(message), 10000);
    }

    private Map<?, ?> result(String channel, Object message) throws Exception {
        Map<?, ?> reply = call(channel, message);
        assertTrue("reply " + reply, reply.containsKey("result"));
        return (Map<?, ?>) reply.get("result");
    }

    /** What native sends Dart on that callback channel, as the Dart side's handler gets it. */
    private List<Map<?, ?>> listen(String method) {
        List<Map<?, ?>> messages = new CopyOnWriteArrayList<>();
        dart.setMessageHandler(CALLBACK + method, (message, reply) -> {
            messages.add((Map<?, ?>) codec.decodeMessage(message));
            reply.reply(null);
        });
        return messages;
    }

    private Map<String, Object> command(String hex, int responseCount, boolean immediately, String... devIds) {
        return map("controlId", "c1", "exeType", "control", "isImmediately", immediately, "communicationChannel", null,
                "devIds", new ArrayList<>(Arrays.asList(devIds)), "cmd", map("hex", hex, "responseCount", responseCount));
    }

    @Test
    public void deviceInfoIsTheFoundDeviceWithItsState() throws Exception {
        launch(true);
        Map<?, ?> info = result(CONTROL + "requestDeviceInfo", map("devId", MAC));
        assertEquals(MAC, info.get("macAddress"));
        assertEquals(0x33L, info.get("deviceType"));
        assertEquals(4L, info.get("version"));
        byte[] state = (byte[]) info.get("stateData");
        assertEquals(0x23, state[2]);
        assertEquals(Collections.singletonList("TCP"), info.get("localCommunicationChannels"));
    }

    @Test
    public void groupInfoIsTheAccountsGroupInTheCloud() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            launch(true);
            CloudTestSupport.logIn("ann@example.com");
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            SOAddGroup add = new SOAddGroup();
            add.groupName = "Living room";
            add.macAddresses = Collections.singletonList(MAC);
            SOGroupInfo group = CloudTestSupport.await(CloudApi.addUserGroup(add));
            Map<?, ?> info = result(CONTROL + "requestGroupInfo", map("groupId", group.groupUniID));
            assertEquals("Living room", info.get("name"));
            assertEquals(Collections.singletonList(MAC), info.get("groupDeviceIds"));
        } finally {
            cloud.close();
        }
    }

    @Test
    public void commandsReachTheDeviceAndQueryRepliesAndUpdatesReachDart() throws Exception {
        launch(true);
        List<Map<?, ?>> responses = listen("onReceiveDeviceResponse");
        List<Map<?, ?>> updates = listen("onDeviceUpdate");
        assertEquals(0L, result(CONTROL + "pushCommand", command("71240FA4", 0, true, MAC)).get("resultCode"));
        assertTrue(waitFor(5000, () -> !device.isPowerOn()));
        assertTrue(waitFor(10000, () -> updates.stream().anyMatch(u -> stateOf(u)[2] == 0x24)));

        Map<String, Object> query = command(STATE_QUERY, 14, true, MAC);
        assertEquals(0L, result(CONTROL + "pushCommandList", map("commands", new ArrayList<>(Collections.singletonList(query)))).get("resultCode"));
        assertTrue(waitFor(8000, () -> !responses.isEmpty()));
        Map<?, ?> response = responses.get(0);
        assertEquals("TCP", response.get("communicationChannel"));
        assertEquals(MAC, response.get("devId"));
        String hex = (String) ((Map<?, ?>) response.get("responseData")).get("hex");
        assertEquals(0x24, HexUtils.fromHex(hex)[2]);
    }

    /** Whether the device got anything but state queries (its controller polls it) since then. */
    private boolean commandsSince(int before) {
        List<byte[]> received = device.received();
        return received.subList(before, received.size()).stream().anyMatch(m -> m[0] != (byte) 0x81);
    }

    private static byte[] stateOf(Map<?, ?> update) {
        for (Object d : (List<?>) update.get("devices")) {
            if (MAC.equals(((Map<?, ?>) d).get("macAddress"))) return (byte[]) ((Map<?, ?>) d).get("stateData");
        }
        return new byte[3];
    }

    @Test
    public void commandForAnUnknownDeviceIsAnErrorAndSendsNothing() throws Exception {
        launch(true);
        int before = device.received().size();
        Map<?, ?> reply = call(CONTROL + "pushCommand", command("71240FA4", 0, true, MAC, "000000000000"));
        assertEquals("IllegalArgumentException", ((Map<?, ?>) reply.get("error")).get("code"));
        waitFor(500, () -> false);
        assertFalse(commandsSince(before));
    }

    @Test
    public void commandWithoutHexIsAnsweredAndSendsNothing() throws Exception {
        launch(true);
        Map<String, Object> noHex = command(null, 0, true, MAC);
        ((Map<?, ?>) noHex.get("cmd")).remove("hex");
        int before = device.received().size();
        assertEquals(0L, result(CONTROL + "pushCommand", noHex).get("resultCode"));
        waitFor(500, () -> false);
        assertFalse(commandsSince(before));
    }

    @Test
    public void queryReplyThatNeverComesIsAnsweredWithoutAReply() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            launch(true);
            // the account does not hold the device, so the cloud cannot reach it
            CloudTestSupport.logIn("ann@example.com");
            List<Map<?, ?>> responses = listen("onReceiveDeviceResponse");
            Map<String, Object> query = command(STATE_QUERY, 14, true, MAC);
            query.put("communicationChannel", "HTTP");
            int before = device.received().size();
            assertEquals(0L, result(CONTROL + "pushCommand", query).get("resultCode"));
            waitFor(1000, () -> !responses.isEmpty());
            assertTrue(responses.toString(), responses.isEmpty());
            assertFalse(commandsSince(before));
        } finally {
            cloud.close();
        }
    }
}
