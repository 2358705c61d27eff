// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (not served by Maven): no Dart VM,
// only an in-process BinaryMessenger that hands each message to the handler registered for its
// channel, as the engine does between Dart and the plug-ins. See README, "Stand-ins".
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger() {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                // nobody listens on this channel: the engine answers with an empty reply
                if (callback != null) callback.reply(null);
                return;
            }
            handler.onMessage(message, reply -> {
                if (callback != null) callback.reply(reply);
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };

    /** The engine's messenger; the real engine returns its DartExecutor, which is one. */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }
}
