/*
 * Routes a failed rename by error type. A RequestErrorException, which carries the cloud's code,
 * goes to the activity's request-error handling, and any other error is shown as a toast.
 */
package com.welrerio.wifi;

import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Consumer;

/** A rename the cloud refused: the page stays and says why. */
class RenameErrorConsumer implements Consumer<Throwable> {
    private final ActivitySetupRouterOK activity;

    RenameErrorConsumer(ActivitySetupRouterOK activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof RequestErrorException) {
            activity.handleRequestError((RequestErrorException) throwable);
        } else {
            // String.valueOf turns a null message into the text "null" instead of failing.
            activity.showToast(String.valueOf(throwable.getMessage()));
        }
    }
}
