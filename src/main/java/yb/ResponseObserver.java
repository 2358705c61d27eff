package yb;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An Observer for a request's replies: subclasses take the values and the error. */
public abstract class ResponseObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
