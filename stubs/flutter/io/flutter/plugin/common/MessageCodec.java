// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec (the Flutter engine is not served by
// Maven): turns a message into the bytes that cross the engine and back. See README, "Stand-ins".
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    /** The encoded message, its position at the end of the written bytes (null for null). */
    ByteBuffer encodeMessage(T message);

    /** The message held from the buffer's position to its limit (null for null). */
    T decodeMessage(ByteBuffer message);
}
