/*
 * The file is opened through the application on each call, so these methods work only after
 * YYApplication.onCreate. Writes use apply, which updates the in-memory values at once and saves
 * to disk later.
 */
package com.app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.YYApplication;

/** The app's one preferences file. */
public class SharedPrefs {
    public static final String LBS_FLAG = "lbsFlag";
    public static final String MAP_USERS_SHOWN = "mapUsersShown";
    private static final SharedPrefs instance = new SharedPrefs();

    public static SharedPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return YYApplication.getInstance().getSharedPreferences("yy_prefs", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives null.
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The flag of the last config loaded. */
    public String getLbsFlag() {
        return getString(LBS_FLAG);
    }

    public void setMapUsersShown(boolean shown) {
        // Stored as the int 1 or 0, so readers call getInt(MAP_USERS_SHOWN, 0).
        putInt(MAP_USERS_SHOWN, shown ? 1 : 0);
    }
}
