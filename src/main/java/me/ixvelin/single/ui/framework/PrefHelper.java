/*
 * Reads and writes typed values in the private preferences file named "prefs", fetched again on
 * every call. Writes use apply, so the in-memory values change at once and reach disk in the
 * background.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.content.SharedPreferences;

import me.ixvelin.single.MyApplication;

/**
 * The app's preferences, one file.
 */
public class PrefHelper {

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        // Null when the key is absent.
        return prefs().getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, as SharedPreferences does.
     */
    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
