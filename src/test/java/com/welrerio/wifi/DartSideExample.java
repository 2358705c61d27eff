/*
 * Plays the Dart half of the Flutter bridge against the app as its launcher intent starts it, with
 * the device and cloud servers running. run() prepares the account, Wi-Fi and a bound module,
 * launches ActivityMain, and takes the engine's Dart messenger into the dart field, which call()
 * needs. It then registers printers for the native-to-Dart callbacks and sends Pigeon-style
 * requests through call(). map() and command() build the messages, show() prints values the way
 * Dart would, and opened() reports native screens those requests start.
 */
package com.welrerio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import settings.AppSettings;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;
import z1.HexUtils;

/**
 * The Dart-side example (README): plays the Flutter pages' part, and no more, against the app as the
 * start command launches it. It talks to the plug-ins over the engine's messenger exactly as Dart
 * would (Pigeon channel names, StandardMessageCodec): asks for the user info, opens the control page
 * and the symphony page, pushes a power command and a state query to the device stand-in and prints
 * the replies and device updates it gets. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    /**
     * One codec both encodes outgoing requests and decodes replies and callbacks, matching the
     * StandardMessageCodec that Pigeon channels use.
     */
    private final StandardMessageCodec codec = new StandardMessageCodec();
    /**
     * Stays null until run() has set up ActivityMain, so call() and the handlers work only after
     * that point.
     */
    private BinaryMessenger dart;

    public static void main(String[] args) {
        // Running the single method through JUnitCore lets the Robolectric runner build the
        // Android environment that a plain main() would lack.
        Result result = new JUnitCore().run(Request.method(DartSideExample.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 when the run has no failures and 1 otherwise, so a script can check
        // it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Protocol version 4; startDevice retries for up to 30 s while another run holds the
        // ports.
        LedDeviceStandIn device = LanTestSupport.startDevice(4);
        // Wi-Fi is joined before the activity launches, so the app already sees PHONE_IP and the
        // SSID when it starts.
        LanTestSupport.joinWifi();
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            // the account the login page logged in, kept as the app keeps it
            LoginResponse login = CloudTestSupport.logIn("demo@example.com");
            // These settings are written before ActivityMain is built, so the app starts with them
            // already in place.
            AppSettings.getInstance().putString("AccountUserID", login.userID);
            AppSettings.getInstance().putString("CLIENT_ID", "phone");
            // Awaiting the bind means the cloud already lists the module for this account when the
            // app starts asking.
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() takes the activity through create, start and resume, which creates the
            // Flutter engine that the next line reads.
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
            dart = main.getFlutterEngine().getDartMessenger();
            for (String callback : new String[]{"onDeviceUpdate", "onReceiveDeviceResponse"}) {
                String channel = "dev.flutter.pigeon.NativeDeviceControlCallbackApi." + callback;
                // Both callbacks are void on the Dart side, so each handler prints the decoded
                // message and answers with null.
                dart.setMessageHandler(channel, (message, reply) -> {
                    System.out.println("dart <- " + callback + " " + show(codec.decodeMessage(message)));
                    reply.reply(null);
                });
            }
            // The result is not checked: if discovery misses the 15 s, the run carries on and the
            // replies will show it.
            LanTestSupport.waitFor(15000, () -> {
                BaseDeviceInfo d = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(LanTestSupport.MAC);
                return d != null && d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi;
            });

            call("BriteTecAppApi.getUserInfo", null);
            call("FlutterDeviceControlApi.requestDeviceInfo", map("devId", LanTestSupport.MAC));
            String mac = LanTestSupport.MAC;
            // The page data is passed as a JSON string inside the map, not as a nested map.
            call("BriteTecAppApi.jumpPlatformPage", map("action", "page_device_control", "data",
                    "{\"DEVICE_TITLE\":\"Lamp\",\"DEVICE_TYPE\":51,\"GROUP_DEVICE_MAC\":[\"" + mac + "\"],\"WIRING_TYPE\":0}"));
            // Each jump is followed by opened(), which takes that jump's started intent off the
            // queue.
            opened(main);
            call("BriteTecAppApi.jumpPlatformPage", map("action", "page_symphony_setting", "data",
                    "{\"macAddress\":\"" + mac + "\",\"deviceType\":51}"));
            opened(main);
            // The two commands differ in hex payload and responseCount (0, then 14).
            call("FlutterDeviceControlApi.pushCommand", command("71240FA4", 0));
            call("FlutterDeviceControlApi.pushCommand", command("818A8B96", 14));
            // The condition is never true, so this idles the main looper for the full 3 s, letting
            // late device updates reach the handlers.
            LanTestSupport.waitFor(3000, () -> false);
        } finally {
            // Closed in finally so the ports are freed even when a step throws.
            cloud.close();
            device.close();
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in pairs: map("devId", mac) gives {devId=mac}. A repeated key keeps
        // its last value, and an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> command(String hex, int responseCount) {
        // "cmd" is itself a map, so the codec encodes nested maps and the list of device ids.
        return map("controlId", "1", "exeType", "control", "isImmediately", true, "communicationChannel", "TCP",
                "devIds", new ArrayList<>(Collections.singletonList(LanTestSupport.MAC)),
                "cmd", map("hex", hex, "responseCount", responseCount));
    }

    /** Sends as Dart's generated Pigeon code does and prints the reply. */
    private void call(String method, Object message) throws InterruptedException {
        System.out.println("dart -> " + method + " " + show(message));
        AtomicReference<Object> reply = new AtomicReference<>();
        // The reply arrives through a callback, so it is held in an AtomicReference that the wait
        // below polls.
        dart.send("dev.flutter.pigeon." + method, codec.encodeMessage(message), bytes -> reply.set(codec.decodeMessage(bytes)));
        // A reply that decodes to null looks the same as no reply, so then the wait runs the full
        // 10 s and prints null.
        LanTestSupport.waitFor(10000, () -> reply.get() != null);
        System.out.println("dart <- " + show(reply.get()));
    }

    private static void opened(Activity main) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("   native page opened: " + (next == null ? "none" : next.getComponent().getShortClassName() + " " + next.getExtras()));
    }

    /** The value as Dart would print it, byte lists as hex. */
    private static String show(Object value) {
        if (value instanceof byte[]) return "Uint8List(" + HexUtils.toHex((byte[]) value) + ")";
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            ((Map<?, ?>) value).forEach((k, v) -> text.append(text.length() > 1 ? ", " : "").append(k).append(": ").append(show(v)));
            return text.append("}").toString();
        }
        if (value instanceof java.util.List) {
            StringBuilder text = new StringBuilder("[");
            for (Object v : (java.util.List<?>) value) text.append(text.length() > 1 ? ", " : "").append(show(v));
            return text.append("]").toString();
        }
        // Anything other than a byte array, map or list falls through to String.valueOf, which
        // prints null as "null".
        return String.valueOf(value);
    }
}
