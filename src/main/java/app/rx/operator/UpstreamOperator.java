/*
 * The base for operators that hold a non-null upstream stream. checks.ObjectChecks.requireNonNull
 * runs on the source with the message "source is null".
 */
package app.rx.operator;

import rx.RxStream;

abstract class UpstreamOperator<T, R> extends RxStream<R> {
    protected final RxStream<T> source;

    UpstreamOperator(RxStream<T> source) {
        this.source = checks.ObjectChecks.requireNonNull(source, "source is null");
    }
}
