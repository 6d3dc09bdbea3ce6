/*
 * Writes to the Android log at debug, info, warn and error levels, under a fixed tag unless a tag
 * is passed; String.valueOf turns a null message into the text null.
 */
package app.util;

import android.util.Log;

/**
 * The app's log, under one tag where the caller gives none.
 */
public class Logger {

    /**
     * The tag used by the one-argument methods.
     */
    private static final String TAG = "BrilaLor";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
