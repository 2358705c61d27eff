/*
 * Runs as a started service whose only work is its notification. On each start command it posts a
 * low-importance notification and enters the foreground. On destroy it leaves the foreground and
 * removes the notification. Binding is not supported, since onBind returns null.
 */
package com.welrerio.wifi.Record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.welrerio.wifi.R;

/**
 * Keeps the app in the foreground (a notification) while the mic tab drives the lights from the
 * background; started and stopped by FragmentNewMic.
 */
public class FlutterMicService extends Service {
    private static final String CHANNEL = "mic";
    private static final int NOTIFICATION_ID = 110;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Android 8.0 (API 26) and later need a notification channel for the builder. Registering
        // the same channel id again on a later start does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.mic_running))
                .build();
        // Using the same fixed id means a repeated start replaces the notification rather than
        // adding another.
        startForeground(NOTIFICATION_ID, notification);
        // START_NOT_STICKY means the system does not recreate the service if the process is
        // killed, so the notification stays gone until the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
