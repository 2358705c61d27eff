/*
 * Gives one shared instance that returns a service by its type; MqttManager is the only type it
 * resolves.
 */
package locator;

import mqtt.MqttManager;

/** Hands out the app's services by type. */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Any other type throws IllegalArgumentException.
     */
    public <T> T get(Class<T> type) {
        if (type == MqttManager.class) {
            return type.cast(MqttManager.getInstance());
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
