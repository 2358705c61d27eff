/*
 * Robolectric tests for the app's Flutter plug-ins. Each test sends pigeon-channel messages
 * through the Flutter engine's Dart messenger, as the Dart pages would, and decodes the replies
 * with StandardMessageCodec. launch builds ActivityMain; when asked, it first starts a
 * LedDeviceStandIn, joins Wi-Fi and waits for discovery. The helpers wrap payloads in the map
 * shapes the channels expect and unwrap the reply's result. Page jumps are checked through the
 * intents ActivityMain starts, and device control through what the device receives and the
 * callback messages that listen captures. Other tests detach and reattach the activity control
 * surface and count the command sender's timer threads.
 */
package com.welrerio.wifi.flutter;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.activity.InfoPageActivity;
import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;
import com.welrerio.wifi.flutter.bean.DefaultFlutterCommandSender;
import devicetypes.BulbDeviceType;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import settings.AppSettings;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;
import z1.HexUtils;

/** The Flutter plug-ins' jobs, each asked over the engine's messenger as the Dart pages ask. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginsTest {
    /**
     * Each channel name is one of these prefixes followed by a method name, for example PAGES +
     * getUserInfo.
     */
    static final String PAGES = "dev.flutter.pigeon.BriteTecAppApi.";
    static final String CONTROL = "dev.flutter.pigeon.FlutterDeviceControlApi.";
    static final String CALLBACK = "dev.flutter.pigeon.NativeDeviceControlCallbackApi.";
    /**
     * Sent with responseCount 14 as the query command. Its first byte, 0x81, is the byte
     * commandsSince skips.
     */
    static final String STATE_QUERY = "818A8B96";
    /**
     * A marker distinct from any decoded value, null included, so send can report that no reply
     * came.
     */
    private static final Object NO_REPLY = new Object();
    /**
     * The same codec encodes requests and decodes replies and callback payloads.
     */
    private final StandardMessageCodec codec = new StandardMessageCodec();
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    /**
     * Sending on this messenger reaches the native handlers as Dart would, and handlers set on it
     * receive what native sends to Dart.
     */
    private BinaryMessenger dart;
    private LedDeviceStandIn device;

    /** ActivityMain as the launcher starts it; with a device, the stand-in on the phone's Wi-Fi and ActivityMain has found it. */
    private void launch(boolean withDevice) throws Exception {
        // The device starts before Wi-Fi is joined, and both happen before ActivityMain is built
        // so its discovery can find the device.
        if (withDevice) {
            device = startDevice(4);
            joinWifi();
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        dart = main.getFlutterEngine().getDartMessenger();
        if (withDevice) {
            // Waits up to 15 s; status() stays null while the MAC is unknown.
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
        // device stays null in launch(false) tests.
        if (device != null) device.close();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key and value pairs; an odd count throws on the last key. HashMap
        // accepts the null value given for communicationChannel.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Sends the message as Dart does and returns the decoded reply (NO_REPLY when none came in time). */
    private Object send(String channel, ByteBuffer message, long ms) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        // The reply callback can run off the test thread, so the decoded value goes into an
        // AtomicReference that waitFor polls.
        dart.send(channel, message, bytes -> reply.set(codec.decodeMessage(bytes)));
        waitFor(ms, () -> reply.get() != null);
        // A reply that decodes to null cannot be told apart from no reply, and both give NO_REPLY.
        return reply.get() == null ? NO_REPLY : reply.get();
    }

    private Map<?, ?> call(String channel, Object message) throws Exception {
        // Encodes the request with the codec and waits up to 10 s for the reply.
        return (Map<?, ?>) send(channel, codec.encodeMessage(message), 10000);
    }

    private Map<?, ?> result(String channel, Object message) throws Exception {
        Map<?, ?> reply = call(channel, message);
        // A pigeon reply holds either result or error; on failure the assertion message shows the
        // whole reply.
        assertTrue("reply " + reply, reply.containsKey("result"));
        return (Map<?, ?>) reply.get("result");
    }

    private Map<?, ?> page(String action, String data) throws Exception {
        // jumpPlatformPage takes an action and a data string (JSON, empty or null); the tests
        // expect code 0 when a page opens and -1 when none does.
        return result(PAGES + "jumpPlatformPage", map("action", action, "data", data));
    }

    /** What native sends Dart on that callback channel, as the Dart side's handler gets it. */
    private List<Map<?, ?>> listen(String method) {
        List<Map<?, ?>> messages = new CopyOnWriteArrayList<>();
        // A handler set on the Dart side of a callback channel captures each message native sends
        // there; replying null acknowledges it.
        dart.setMessageHandler(CALLBACK + method, (message, reply) -> {
            messages.add((Map<?, ?>) codec.decodeMessage(message));
            reply.reply(null);
        });
        return messages;
    }

    private Map<String, Object> command(String hex, int responseCount, boolean immediately, String... devIds) {
        // Command shape: controlId, exeType, isImmediately, communicationChannel, devIds, and cmd
        // holding hex and responseCount. communicationChannel is null here, and only the cloud
        // query test sets it to HTTP.
        return map("controlId", "c1", "exeType", "control", "isImmediately", immediately, "communicationChannel", null,
                "devIds", new ArrayList<>(Arrays.asList(devIds)), "cmd", map("hex", hex, "responseCount", responseCount));
    }

    @Test
    public void userInfoIsTheLoggedInAccountFromTheSettings() throws Exception {
        launch(false);
        AppSettings settings = AppSettings.getInstance();
        settings.putString("AccountUserID", "u-42");
        settings.putString("Token", "tok-1");
        settings.putString("CLIENT_ID", "client-7");
        // The settings are written after launch and still come back, so they are read when the
        // call arrives.
        Map<?, ?> user = result(PAGES + "getUserInfo", null);
        assertEquals("u-42", user.get("userId"));
        assertEquals("tok-1", user.get("token"));
        // The reply key is cliendId, spelled as the channel uses it.
        assertEquals("client-7", user.get("cliendId"));
        assertEquals("YOUR_APP_KEY", user.get("appKey"));
    }

    @Test
    public void helpPagesOpenInTheBrowser() throws Exception {
        launch(false);
        // The codec decodes code as a Long, so the expected values are 0L and -1L.
        assertEquals(0L, page("page_24G_wireless_pairing_help", "").get("code"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http://help.example:8089/wifi/24G_wireless_pairing?"));
        // null data opens a help page just as an empty string does.
        assertEquals(0L, page("page_only_local_control_help", null).get("code"));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://help.example:8089/wifi/faqLocalOffline?"));
    }

    @Test
    public void aboutAndBleInfoPagesShowTheirText() throws Exception {
        launch(false);
        assertEquals(0L, page("page_app_about", "{}").get("code"));
        assertEquals("Welrerio WiFi\nVersion 1.0", text(shadowOf(main).getNextStartedActivity()));
        assertEquals(0L, page("page_ble_help", "").get("code"));
        assertTrue(text(shadowOf(main).getNextStartedActivity()).startsWith("Turn on the phone's Bluetooth"));
        assertEquals(0L, page("page_ble_auto_connect_tips", "").get("code"));
        assertTrue(text(shadowOf(main).getNextStartedActivity()).contains("connects by itself"));
    }

    private static String text(Intent intent) {
        // Builds the started InfoPageActivity from its intent to read the text it shows.
        Activity page = Robolectric.buildActivity(InfoPageActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.info_text)).getText().toString();
    }

    @Test
    public void permissionPageAnswersWhenTheUserComesBack() throws Exception {
        launch(false);
        AtomicReference<Object> reply = new AtomicReference<>();
        dart.send(PAGES + "jumpPlatformPage", codec.encodeMessage(map("action", "page_set_permission", "data", "")),
                bytes -> reply.set(codec.decodeMessage(bytes)));
        // A fixed 200 ms pause (the condition never holds) lets the plug-in start the settings
        // screen. The reply must still be pending after it.
        waitFor(200, () -> false);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.welrerio.wifi", settings.getDataString());
        assertNull("answered before the user came back", reply.get());
        // Even a cancelled result is answered with code 0, once the user comes back.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(5000, () -> reply.get() != null));
        assertEquals(0L, ((Map<?, ?>) ((Map<?, ?>) reply.get()).get("result")).get("code"));
    }

    @Test
    public void popToNativeEndsTheFlutterScreenWithTheContent() throws Exception {
        launch(false);
        // {"content": "done"} as Dart's StandardMessageCodec writes it
        byte[] wire = {13, 1, 7, 7, 'c', 'o', 'n', 't', 'e', 'n', 't', 7, 4, 'd', 'o', 'n', 'e'};
        // Raw bytes are sent here instead of codec output, so the plug-in's decoding of
        // Dart-encoded input is what gets exercised.
        ByteBuffer message = ByteBuffer.allocateDirect(wire.length).put(wire);
        Map<?, ?> reply = (Map<?, ?>) send(PAGES + "popToNativeWithResult", message, 10000);
        assertTrue(reply.containsKey("result"));
        // A void pigeon method answers with a result key that holds null.
        assertNull(reply.get("result"));
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The content value comes back as the RESULT_CONTENT extra, with RESULT_OK.
        assertEquals("done", shadowOf(main).getResultIntent().getStringExtra(ActivityMain.RESULT_CONTENT));
    }

    @Test
    public void unknownActionAndNoActivityAreAnsweredMinusOne() throws Exception {
        launch(false);
        assertEquals(-1L, page("page_that_does_not_exist", "").get("code"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // With the engine detached from its activity, no page can be started, so even a known
        // action is answered -1.
        main.getFlutterEngine().getActivityControlSurface().detachFromActivity();
        assertEquals(-1L, page("page_app_about", "").get("code"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void afterARotationThePermissionPageStillAnswers() throws Exception {
        launch(false);
        ActivityControlSurface surface = main.getFlutterEngine().getActivityControlSurface();
        // Detaching for a config change and attaching a new ActivityMain acts as a rotation; the
        // pending permission request must survive it.
        surface.detachFromActivityForConfigChanges();
        surface.attachToActivity(Robolectric.buildActivity(ActivityMain.class).get());
        AtomicReference<Object> reply = new AtomicReference<>();
        dart.send(PAGES + "jumpPlatformPage", codec.encodeMessage(map("action", "page_set_permission", "data", "")),
                bytes -> reply.set(codec.decodeMessage(bytes)));
        waitFor(200, () -> false);
        // The new activity was never started for result, so the result is delivered through the
        // control surface with request code 10096.
        surface.onActivityResult(10096, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(5000, () -> reply.get() != null));
    }

    @Test
    public void aDestroyedSenderStopsAllItsPacingQueues() throws Exception {
        // Thread snapshot taken before the constructor; the set difference is the threads the
        // sender started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DefaultFlutterCommandSender sender = new DefaultFlutterCommandSender();
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Only threads named Timer-, java.util.Timer's default naming, are counted, and there must
        // be three.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertEquals(3, timers.size());
        sender.destroy();
        // destroy must end every one of those timer threads within 2 s.
        assertTrue(waitFor(2000, () -> timers.stream().noneMatch(Thread::isAlive)));
    }

    @Test
    public void controlPageIsTheScreenForTheDevicesTypeWithItsExtras() throws Exception {
        launch(true);
        // The data's extras are copied onto the started intent. DEVICE_TYPE 51 is 0x33, the type
        // requestDeviceInfo reports, and WIRING_TYPE is 2.
        String data = "{\"DEVICE_TITLE\":\"Lamp\",\"DEVICE_TYPE\":51,\"GROUP_DEVICE_MAC\":[\"" + MAC + "\"],\"WIRING_TYPE\":2}";
        assertEquals(0L, page("page_device_control", data).get("code"));
        Intent rgb = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTabForRGB.class.getName(), rgb.getComponent().getClassName());
        assertEquals("Lamp", rgb.getStringExtra(ActivityCMDBase.DEVICE_TITLE));
        assertEquals(51, rgb.getIntExtra(ActivityCMDBase.DEVICE_TYPE, 0));
        assertEquals(Collections.singletonList(MAC), rgb.getStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC));
        assertEquals(2, rgb.getIntExtra(ActivityCMDBase.WIRING_TYPE, 0));
        // the same device as a bulb, as ConnectionManager learns it again
        ConnectionManager.getCurrent().closeConnections();
        // The data still says 51, but after rediscovery the MAC resolves to a BulbDeviceType and
        // ActivityTabForBulb opens. So the screen follows the discovered type, not the DEVICE_TYPE
        // in the data.
        device.setDeviceType(LedDeviceStandIn.TYPE_BULB);
        ConnectionManager.getCurrent().startDiscovery();
        assertTrue(waitFor(15000, () -> ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC) instanceof BulbDeviceType));
        assertEquals(0L, page("page_device_control", data).get("code"));
        assertEquals(ActivityTabForBulb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timerPageListsTheTimersOfTheDeviceThePageShows() throws Exception {
        launch(true);
        // Asking for the device's info first gives the plug-in a device, since the timer page's
        // data {} names none.
        result(CONTROL + "requestDeviceInfo", map("devId", MAC));
        assertEquals(0L, page("page_set_timer", "{}").get("code"));
        Intent timers = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCMDTimerList.class.getName(), timers.getComponent().getClassName());
        assertEquals(Collections.singletonList(MAC), timers.getStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC));
    }

    @Test
    public void symphonyPageAnswersWithItsResult() throws Exception {
        launch(false);
        AtomicReference<Object> reply = new AtomicReference<>();
        dart.send(PAGES + "jumpPlatformPage", codec.encodeMessage(map("action", "page_symphony_setting",
                "data", "{\"macAddress\":\"" + MAC + "\",\"request_code\":12}")), bytes -> reply.set(codec.decodeMessage(bytes)));
        // A fixed pause so the symphony page is started; the reply stays pending until its result
        // arrives.
        waitFor(200, () -> false);
        Intent symphony = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewSymphonyActivity.class.getName(), symphony.getComponent().getClassName());
        assertNull(reply.get());
        // Result code 10086, the code the symphony page saves with per SymphonyTest, is answered
        // to Dart with code 0.
        shadowOf(main).receiveResult(symphony, 10086, null);
        assertTrue(waitFor(5000, () -> reply.get() != null));
        assertEquals(0L, ((Map<?, ?>) ((Map<?, ?>) reply.get()).get("result")).get("code"));
        // no device named: no page
        assertEquals(-1L, page("page_symphony_setting", "{}").get("code"));
    }

    @Test
    public void deviceInfoIsTheFoundDeviceWithItsState() throws Exception {
        launch(true);
        Map<?, ?> info = result(CONTROL + "requestDeviceInfo", map("devId", MAC));
        assertEquals(MAC, info.get("macAddress"));
        // The codec returns Longs for these integers; 0x33L is 51.
        assertEquals(0x33L, info.get("deviceType"));
        assertEquals(4L, info.get("version"));
        byte[] state = (byte[]) info.get("stateData");
        // Byte 2 of stateData is 0x23 at launch; the command test expects 0x24 there after its
        // command.
        assertEquals(0x23, state[2]);
        assertEquals(Collections.singletonList("TCP"), info.get("localCommunicationChannels"));
    }

    @Test
    public void groupInfoIsTheAccountsGroupInTheCloud() throws Exception {
        // The cloud starts before launch and is closed in finally even when an assertion fails.
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            launch(true);
            CloudTestSupport.logIn("ann@example.com");
            // The device is bound to the account before a group is made from its MAC.
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            SOAddGroup add = new SOAddGroup();
            add.groupName = "Living room";
            add.macAddresses = Collections.singletonList(MAC);
            SOGroupInfo group = CloudTestSupport.await(CloudApi.addUserGroup(add));
            // The group is looked up by the groupUniID the cloud returned when adding it.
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
        // Listeners are set before any command is sent, so no callback is missed.
        List<Map<?, ?>> responses = listen("onReceiveDeviceResponse");
        List<Map<?, ?>> updates = listen("onDeviceUpdate");
        // resultCode 0 only says the command was accepted; its effect is checked on the device and
        // in updates.
        assertEquals(0L, result(CONTROL + "pushCommand", command("71240FA4", 0, true, MAC)).get("resultCode"));
        assertTrue(waitFor(5000, () -> !device.isPowerOn()));
        // Waits for an onDeviceUpdate whose state for this MAC has byte 2 at 0x24, changed from
        // the 0x23 seen in deviceInfoIsTheFoundDeviceWithItsState.
        assertTrue(waitFor(10000, () -> updates.stream().anyMatch(u -> stateOf(u)[2] == 0x24)));

        Map<String, Object> query = command(STATE_QUERY, 14, true, MAC);
        assertEquals(0L, result(CONTROL + "pushCommandList", map("commands", new ArrayList<>(Collections.singletonList(query)))).get("resultCode"));
        // The response comes over onReceiveDeviceResponse, not in the pushCommandList reply.
        assertTrue(waitFor(8000, () -> !responses.isEmpty()));
        Map<?, ?> response = responses.get(0);
        assertEquals("TCP", response.get("communicationChannel"));
        assertEquals(MAC, response.get("devId"));
        String hex = (String) ((Map<?, ?>) response.get("responseData")).get("hex");
        // The response hex, decoded back to bytes, shows the same byte 2 as the update.
        assertEquals(0x24, HexUtils.fromHex(hex)[2]);
    }

    /** Whether the device got anything but state queries (its controller polls it) since then. */
    private boolean commandsSince(int before) {
        List<byte[]> received = device.received();
        // Messages starting with 0x81, the first byte of STATE_QUERY, are skipped as polling, so
        // only other commands count.
        return received.subList(before, received.size()).stream().anyMatch(m -> m[0] != (byte) 0x81);
    }

    private static byte[] stateOf(Map<?, ?> update) {
        for (Object d : (List<?>) update.get("devices")) {
            if (MAC.equals(((Map<?, ?>) d).get("macAddress"))) return (byte[]) ((Map<?, ?>) d).get("stateData");
        }
        // Returns three zero bytes when the MAC is absent, so the check at index 2 reads 0 and
        // does not match.
        return new byte[3];
    }

    @Test
    public void commandForAnUnknownDeviceIsAnErrorAndSendsNothing() throws Exception {
        launch(true);
        int before = device.received().size();
        Map<?, ?> reply = call(CONTROL + "pushCommand", command("71240FA4", 0, true, MAC, "000000000000"));
        // An unknown second ID makes the whole command an error whose code is the exception's
        // simple name, and the known MAC gets nothing either.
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
        // A cmd with no hex is still answered with resultCode 0.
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
            // HTTP sends the query through the cloud, which cannot reach a device the account does
            // not hold.
            query.put("communicationChannel", "HTTP");
            int before = device.received().size();
            assertEquals(0L, result(CONTROL + "pushCommand", query).get("resultCode"));
            // The result of waitFor is ignored; the assertion after it checks that no response
            // came within 1 s.
            waitFor(1000, () -> !responses.isEmpty());
            assertTrue(responses.toString(), responses.isEmpty());
            // The device got nothing over the local link either.
            assertFalse(commandsSince(before));
        } finally {
            cloud.close();
        }
    }
}
