/*
 * Holds the settings for a buffering operator on an upstream stream: a capacity, an unbounded
 * flag, a delay-error flag, and an action for overflow.
 */
package app.rx.operator;

import rx.RxStream;

public final class BackpressureBufferOperator<T> extends UpstreamOperator<T, T> {
    final int capacity;
    final boolean unbounded;
    final boolean delayError;
    final functions.Action onOverflow;

    public BackpressureBufferOperator(RxStream<T> source, int capacity, boolean unbounded, boolean delayError, functions.Action onOverflow) {
        super(source);
        this.capacity = capacity;
        this.unbounded = unbounded;
        this.delayError = delayError;
        this.onOverflow = onOverflow;
    }
}
