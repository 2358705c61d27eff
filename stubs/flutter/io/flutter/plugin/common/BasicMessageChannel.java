// Stand-in for Flutter's io.flutter.plugin.common.BasicMessageChannel (the Flutter engine is not
// served by Maven): a named channel on a BinaryMessenger whose messages and replies go through a
// MessageCodec. See README, "Stand-ins".
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null
                : reply -> callback.reply(codec.decodeMessage(rewound(reply))));
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) ->
                handler.onMessage(codec.decodeMessage(rewound(message)), value -> reply.reply(codec.encodeMessage(value))));
    }

    /** A buffer just written is read from its start. */
    private static ByteBuffer rewound(ByteBuffer buffer) {
        if (buffer != null && buffer.position() == buffer.limit()) {
            buffer.flip();
        }
        return buffer;
    }
}
