/*
 * An operator over an upstream stream that keeps the source and adds no behaviour.
 */
package app.rx.operator;

import rx.RxStream;

public final class PassThroughOperator<T> extends UpstreamOperator<T, T> {
    public PassThroughOperator(RxStream<T> source) {
        super(source);
    }
}
