package com.welrerio.wifi.bug;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import app.cloud.CloudApi;

/** Reports how a set-up went: to the cloud's error reports, and the step as a crash-report scene. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Context context, ConnectRemoteErrorBean error) {
        String mac = error == null || error.module == null ? "" : error.module.getMacAddress();
        CloudApi.reportError(mac, String.valueOf(error));
    }

    /** The failed step (scene) and its stage ids, with the log gathered so far. */
    public static void reportScene(Context context, int scene, int stage, int flow, String errorLog) {
        CrashReport.setUserSceneTag(context, scene);
        CloudApi.reportError("", "scene " + scene + "/" + stage + "/" + flow + ": " + errorLog);
    }
}
