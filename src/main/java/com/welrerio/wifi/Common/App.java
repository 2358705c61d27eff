package com.welrerio.wifi.Common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrerio.wifi.COMM.ConnectionManager;

/** The application (the manifest's android:name): creates the app-wide parts and hands them out. */
public class App extends Application {
    private static App instance;
    private static Handler mainHandler;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Handler getMainHandler() {
        return mainHandler;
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
    }
}
