package utils;

import android.content.Context;

import com.welrerio.wifi.R;

/** Checks on module data from the LAN, and durations as the screens show them. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** Whether a discovery reply names a module id (letters, digits, '-' and '_'). */
    public static boolean isValid(String moduleType) {
        return moduleType != null && moduleType.matches("[A-Za-z0-9_-]+");
    }

    /** Whole hours as hours, whole minutes as minutes, else seconds: 3600 "1 h", 120 "2 min", 30 "30 s". */
    public static String format(Context context, int seconds) {
        if (seconds >= 3600 && seconds % 3600 == 0) {
            return context.getString(R.string.duration_hours, seconds / 3600);
        }
        if (seconds >= 60 && seconds % 60 == 0) {
            return context.getString(R.string.duration_minutes, seconds / 60);
        }
        return context.getString(R.string.duration_seconds, seconds);
    }
}
