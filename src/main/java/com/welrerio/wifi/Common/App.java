package com.welrerio.wifi.Common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.activity.CrashDialogActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The application (the manifest's android:name): creates the app-wide parts and hands them out. */
public class App extends Application {
    private static App instance;
    private static Handler mainHandler;
    /** Which control screen's mic tab drives the lights: 1 bulb, 2 RGB. */
    public int micSource;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /** Pixels of dp on this screen. */
    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** A widget cell was tapped: the widget acts through the cloud, with the logged-in account. */
    public void onWidgetAction() {
        Log.i("App", "widget action");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        new ConnectionManager(this);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(handler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(handler));
        }
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A crash on any thread opens CrashDialogActivity (in its own process) with the stack trace,
     * then goes on to the handler that was there before, which ends the crashed process.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            try {
                CrashDialogActivity.launch(trace.toString());
            } finally {
                if (next != null) {
                    next.uncaughtException(thread, error);
                } else {
                    error.printStackTrace();
                }
            }
        }
    }
}
