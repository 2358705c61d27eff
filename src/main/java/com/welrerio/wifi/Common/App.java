package com.welrerio.wifi.Common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.COMM.ConnectionManager;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        new ConnectionManager(this);
    }
}
