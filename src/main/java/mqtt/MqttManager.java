package mqtt;

import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.Common.App;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.JsonParser;
import utils.AppLog;

/**
 * The app's MQTT link to the cloud: publishes each MqttCommand on device/MAC/command and hands
 * every MqttDeviceResponse that arrives on device/+/response to the filters still waiting.
 */
public class MqttManager {
    private static final long REPLY_TIMEOUT_MS = 5000;
    private static MqttManager instance;

    private final List<MqttResponseFilter> filters = new CopyOnWriteArrayList<>();
    private volatile MqttClient client;

    public interface MqttResponseFilter {
        /** Sees each reply; true when it has what it waited for, and then it gets no more. */
        boolean filter(MqttDeviceResponse mqttDeviceResponse);

        void onReceiveFinish();

        void onTimeOut();
    }

    public static synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    /** Connects with the account that the cloud's mqtt/info/ZG001 returns. */
    public synchronized void login(MQTTLoginInfo info) throws MqttException {
        MqttClient mqttClient = new MqttClient("tcp://" + info.getHost() + ":" + info.getPort(),
                info.getClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(info.getUserName());
        options.setPassword(info.getPassword().toCharArray());
        mqttClient.connect(options);
        mqttClient.subscribe("device/+/response", (topic, message) -> onResponse(
                JsonParser.instance().fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), MqttDeviceResponse.class)));
        client = mqttClient;
    }

    /** Sends the commands; replies go to the filters already subscribed. */
    public void publish(List<MqttCommand> commands) {
        MqttClient mqttClient = client;
        for (MqttCommand command : commands) {
            try {
                if (mqttClient == null) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
                mqttClient.publish("device/" + command.getDeviceMac() + "/command",
                        JsonParser.instance().toJson(command).getBytes(StandardCharsets.UTF_8), 0, false);
            } catch (MqttException e) {
                AppLog.log("MqttManager", "not sent to " + command.getDeviceMac() + ": " + e);
            }
        }
    }

    /** Hands the replies to filter until it returns true, then sends the commands. */
    public void subscribe(List<MqttCommand> commands, MqttResponseFilter filter) {
        filters.add(filter);
        publish(commands);
    }

    /** As subscribe, but a filter that has not finished within 5 s is told onTimeOut and dropped. */
    public void send(List<MqttCommand> commands, MqttResponseFilter filter) {
        subscribe(commands, filter);
        App.getMainHandler().postDelayed(() -> {
            if (filters.remove(filter)) {
                filter.onTimeOut();
            }
        }, REPLY_TIMEOUT_MS);
    }

    private void onResponse(MqttDeviceResponse response) {
        for (MqttResponseFilter filter : filters) {
            if (filter.filter(response) && filters.remove(filter)) {
                filter.onReceiveFinish();
            }
        }
    }
}
