/*
 * An operator over an upstream stream that stores the source and adds nothing.
 */
package app.rx.operator;

import rx.RxStream;

public final class IdentityOperator<T> extends UpstreamOperator<T, T> {
    public IdentityOperator(RxStream<T> source) {
        super(source);
    }
}
