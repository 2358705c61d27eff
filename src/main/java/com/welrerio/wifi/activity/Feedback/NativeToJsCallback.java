package com.welrerio.wifi.activity.Feedback;

import utils.AppLog;
import wendu.dsbridge.OnReturnValue;

/** What the page's nativeToJs handler answers to the info it was given (logged). */
public class NativeToJsCallback implements OnReturnValue<Object> {
    private final FeedbackActivity activity;

    public NativeToJsCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(Object retValue) {
        AppLog.log(activity.getClass().getSimpleName() + ": the page took the info: " + retValue);
    }
}
