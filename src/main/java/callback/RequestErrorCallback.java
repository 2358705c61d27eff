package callback;

import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Consumer;

/**
 * The error consumer of the cloud calls: a reply with a code other than 0 arrives as it is, any
 * other failure (no connection, a dropped one, a reply that does not parse) as code -1 with its
 * message.
 */
public abstract class RequestErrorCallback implements Consumer<Throwable> {
    public static final int CONNECTION_FAILED = -1;

    @Override
    public void accept(Throwable throwable) {
        onError(throwable instanceof RequestErrorException ? (RequestErrorException) throwable
                : new RequestErrorException(CONNECTION_FAILED, String.valueOf(throwable.getMessage())));
    }

    public abstract void onError(RequestErrorException e);
}
