package settings;

import android.content.Context;
import android.content.SharedPreferences;
import com.welrerio.wifi.Common.App;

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

    /** The session token of the logged-in account ("" when none), sent with every cloud call. */
    public String getToken() {
        return getString("Token", "");
    }
}
