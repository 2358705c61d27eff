/*
 * Wraps an RxObservable as an RxStream and keeps it as the source.
 */
package app.rx.operator;

import rx.RxObservable;
import rx.RxStream;

public final class CreateObservable<T> extends RxStream<T> {
    private final RxObservable<T> source;

    public CreateObservable(RxObservable<T> source) {
        this.source = source;
    }
}
