package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.welrerio.wifi.Common.App;

import java.io.File;

/** The app's stored settings (one SharedPreferences file). */
public class AppSettings {
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /** A view of the settings of the running App (it keeps no state of its own). */
    public static AppSettings getInstance() {
        return new AppSettings(App.getContext());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** When the last LAN discovery that found nothing ended (ms since 1970). */
    public long getLastDiscoverTime() {
        return preferences.getLong("lastDiscoverTime", 0);
    }

    public void setLastDiscoverTime(long time) {
        preferences.edit().putLong("lastDiscoverTime", time).apply();
    }

    /** How many discoveries in a row, each within 50 s of the one before, found nothing. */
    public int getDiscoverCount() {
        return getInt("discoverCount", 0);
    }

    public void setDiscoverCount(int count) {
        putInt("discoverCount", count);
    }

    /** The session token of the logged-in account ("" when none), sent with every cloud call. */
    public String getToken() {
        return getString("Token", "");
    }

    /** The picture name.png saved in dir, or null when there is none. */
    public Bitmap loadBitmap(String name, File dir) {
        return dir == null ? null : BitmapFactory.decodeFile(new File(dir, name + ".png").getPath());
    }
}
