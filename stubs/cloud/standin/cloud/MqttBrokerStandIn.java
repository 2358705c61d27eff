// Stand-in for the vendor cloud's MQTT service: a moquette broker on 127.0.0.1 (a free port) that
// lets in only the account that loginInfo() hands out (what mqtt/info/ZG001 returns) and answers
// the app's device commands by relaying them to the device stand-in through DeviceRelay.
package standin.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import z1.HexUtils;

/**
 * Topic device/MAC/command, payload {"deviceMac","hex"}: the command goes to the device; the state
 * query's 14-byte reply comes back on device/MAC/response in the same JSON form.
 */
public class MqttBrokerStandIn {
    private static final Pattern COMMAND_TOPIC = Pattern.compile("device/([^/]+)/command");
    private static final byte[] STATE_QUERY = {(byte) 0x81, (byte) 0x8A, (byte) 0x8B, (byte) 0x96};
    private static final int STATE_REPLY_LENGTH = 14;

    private final Server server = new Server();
    /** Relays one command at a time, off the broker's threads (a relay waits up to 5 s). */
    private final ExecutorService relayThread = Executors.newSingleThreadExecutor();
    private final DeviceRelay relay;
    private final String userName = "app";
    private final String password = UUID.randomUUID().toString();
    private final String clientId = "app-" + UUID.randomUUID();

    private MqttBrokerStandIn(DeviceRelay relay) {
        this.relay = relay;
    }

    public static MqttBrokerStandIn start(DeviceRelay relay) throws IOException {
        MqttBrokerStandIn broker = new MqttBrokerStandIn(relay);
        Properties config = new Properties();
        config.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        config.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0");
        config.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        config.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        config.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        broker.server.startServer(new MemoryConfig(config),
                Collections.singletonList(broker.new CommandHandler()), null,
                (clientId, userName, password) -> broker.userName.equals(userName)
                        && password != null && broker.password.equals(new String(password, StandardCharsets.UTF_8)),
                null);
        // the bound port is read from the listening channel just after startServer returns
        long deadline = System.currentTimeMillis() + 5000;
        while (broker.port() == 0 && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        return broker;
    }

    /** The broker's port, 0 until bound (read while the binding thread may be writing it). */
    private int port() {
        try {
            return server.getPort();
        } catch (ConcurrentModificationException e) {
            return 0;
        }
    }

    /** The data of mqtt/info/ZG001: the fields of the app's MQTTLoginInfo. */
    public Map<String, Object> loginInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("host", "127.0.0.1");
        info.put("port", server.getPort());
        info.put("userName", userName);
        info.put("password", password);
        info.put("clientId", clientId);
        return info;
    }

    public void close() {
        server.stopServer();
        relayThread.shutdownNow();
    }

    private void relay(String mac, byte[] command) {
        try {
            int replyLength = Arrays.equals(command, STATE_QUERY) ? STATE_REPLY_LENGTH : 0;
            byte[] reply = relay.send(mac, command, replyLength);
            if (reply.length == 0) return;
            JsonObject response = new JsonObject();
            response.addProperty("deviceMac", mac);
            response.addProperty("hex", HexUtils.toHex(reply));
            server.internalPublish(MqttMessageBuilders.publish()
                    .topicName("device/" + mac + "/response")
                    .qos(MqttQoS.AT_MOST_ONCE)
                    .retained(false)
                    .payload(Unpooled.copiedBuffer(response.toString(), StandardCharsets.UTF_8))
                    .build(), "cloud");
        } catch (IOException e) {
            System.err.println("MQTT broker stand-in: no reply from device " + mac + ": " + e.getMessage());
        }
    }

    private class CommandHandler extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "device-commands";
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            if (!COMMAND_TOPIC.matcher(message.getTopicName()).matches()) return;
            JsonObject command = JsonParser.parseString(message.getPayload().toString(StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] bytes = HexUtils.fromHex(command.get("hex").getAsString());
            String mac = command.get("deviceMac").getAsString();
            relayThread.execute(() -> relay(mac, bytes));
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }
}
