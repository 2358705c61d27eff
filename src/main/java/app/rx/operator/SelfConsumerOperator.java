/*
 * An operator that also acts as a Consumer of its own element type. accept ignores every value,
 * and self refers to this instance.
 */
package app.rx.operator;

import functions.Consumer;
import rx.RxStream;

public final class SelfConsumerOperator<T> extends UpstreamOperator<T, T> implements Consumer<T> {
    final Consumer<? super T> self = this;

    public SelfConsumerOperator(RxStream<T> source) {
        super(source);
    }


    @Override
    public void accept(T t) {

    }
}
