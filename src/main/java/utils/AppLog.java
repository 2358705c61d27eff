/*
 * Writes debug-level messages to the Android log, under one fixed tag or a tag the caller gives.
 */
package utils;

import android.util.Log;

/** The app's debug log. */
public final class AppLog {
    private static final String TAG = "WifiApp";

    private AppLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
