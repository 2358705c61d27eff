// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec (the Flutter engine is not served by
// Maven): turns a message into the bytes a channel carries and back. See README, "Stand-ins".
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
