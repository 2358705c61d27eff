package mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.DeviceRelay;
import standin.cloud.MqttBrokerStandIn;
import standin.device.LedDeviceStandIn;
import z1.HexUtils;

/** The cloud's MQTT path through the app's MqttManager, logged in as mqtt/info/ZG001 says. */
@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {
    private static final String MAC = "B4E842E10588";
    private static final String STATE_QUERY = "818A8B96";

    private LedDeviceStandIn device;
    private MqttBrokerStandIn broker;

    @Before
    public void startStandIns() throws Exception {
        device = LedDeviceStandIn.start(com.welrerio.wifi.LanTestSupport.DEVICE_IP, MAC, "AK001-ZJ2101", 4);
        broker = MqttBrokerStandIn.start(new DeviceRelay(com.welrerio.wifi.LanTestSupport.DEVICE_IP));
        Gson gson = new Gson();
        // Serializing the broker's login object and parsing it back turns it into the app's
        // MQTTLoginInfo, matched by JSON field names.
        MqttManager.getInstance().login(gson.fromJson(gson.toJson(broker.loginInfo()), MQTTLoginInfo.class));
    }

    @After
    public void stopStandIns() {
        broker.close();
        device.close();
    }

    @Test
    public void commandReachesTheDeviceAndTheStateQueryReplyComesBackThroughTheFilter() throws Exception {
        boolean wasOn = device.isPowerOn();
        // Picks whichever command the test expects to flip the device's current power state.
        MqttManager.getInstance().publish(Collections.singletonList(new MqttCommand(MAC, wasOn ? "71240FA4" : "71230FA3")));
        com.welrerio.wifi.LanTestSupport.waitFor(5000, () -> device.isPowerOn() != wasOn);
        // Fails here if the flip did not happen within the 5000 ms wait.
        assertNotEquals(wasOn, device.isPowerOn());

        // as CloudApi.sendCommandForReply filters: the device's MAC and the 14-byte state reply
        Replies replies = new Replies(MAC, 14);
        MqttManager.getInstance().send(Collections.singletonList(new MqttCommand(MAC, STATE_QUERY)), replies);
        assertTrue(replies.finished.await(5, TimeUnit.SECONDS));
        assertEquals(0x81, replies.kept[0] & 0xFF);
        // The third reply byte must match the toggle sent above: 0x24 if the device was on, 0x23
        // if it was off.
        assertEquals(wasOn ? 0x24 : 0x23, replies.kept[2] & 0xFF);
        // Runs the main looper six seconds ahead so that any pending reply timeout fires. The next
        // assertion then shows onTimeOut was not called after the finished reply.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(replies.timedOut);
    }

    private static class Replies implements MqttManager.MqttResponseFilter {
        final String mac;
        final int length;
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Written on the manager's callback thread and read by the test thread, so both fields are
         * volatile.
         */
        volatile byte[] kept;
        volatile boolean timedOut;

        Replies(String mac, int length) {
            this.mac = mac;
            this.length = length;
        }

        @Override
        public boolean filter(MqttDeviceResponse response) {
            byte[] body = HexUtils.fromHex(response.getHex());
            // A reply counts only if its MAC matches, ignoring case, and its byte length is exact.
            // Any other reply is rejected and leaves kept unchanged.
            boolean match = response.getDeviceMac().equalsIgnoreCase(mac) && body.length == length;
            if (match) kept = body;
            return match;
        }

        @Override
        public void onReceiveFinish() {
            finished.countDown();
        }

        @Override
        public void onTimeOut() {
            timedOut = true;
        }
    }
}
