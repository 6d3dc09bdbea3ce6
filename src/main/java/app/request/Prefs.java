/*
 * Wraps one private SharedPreferences file with typed static getters and setters. Each call looks
 * the file up again through AppHolder's application, so it works only once that application is
 * available.
 */
package app.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file, read and written by key.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return AppHolder.getInstance().getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns defaultValue when the key is absent. A key stored under another type
     * makes SharedPreferences throw a ClassCastException.
     */
    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        // apply writes to disk in the background but updates the in-memory value at once, so a get
        // right after a put already sees the new value.
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
