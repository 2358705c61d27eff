package com.welrerio.wifi.iap;

/** The outcome of a purchase, posted on the event bus; shouldFinish asks the buying screen to close. */
public class PayResultEvent {
    private final boolean success;
    private final boolean shouldFinish;
    private final Throwable error;

    public PayResultEvent(boolean success, boolean shouldFinish, Throwable error) {
        this.success = success;
        this.shouldFinish = shouldFinish;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean shouldFinish() {
        return shouldFinish;
    }

    public Throwable getError() {
        return error;
    }
}
