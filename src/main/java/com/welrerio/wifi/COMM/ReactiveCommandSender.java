/*
 * Declares an RxJava request built from a type and a payload slice. A default helper wraps a
 * source so its work runs on the io scheduler and its results arrive on the Android main thread.
 */
package com.welrerio.wifi.COMM;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public interface ReactiveCommandSender {

    Observable<byte[]> request(int type,
                                 byte[] payload, int offset, int length);

    default Observable<byte[]> runOnIo(
            ObservableOnSubscribe<byte[]> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
