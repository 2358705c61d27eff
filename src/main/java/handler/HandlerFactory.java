package handler;

import android.os.Handler;
import android.os.Looper;

/** Makes the Handlers the screens post their delayed messages to. */
public final class HandlerFactory {
    private HandlerFactory() {
    }

    public static Handler create(Looper looper, Handler.Callback callback) {
        return new Handler(looper, callback);
    }
}
