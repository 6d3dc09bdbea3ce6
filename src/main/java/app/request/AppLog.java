/*
 * Sends debug-level log messages under one fixed tag.
 */
package app.request;

import android.util.Log;

/**
 * The request chain's log.
 */
public class AppLog {

    private static final String TAG = "BrilaLorRequest";

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(message));
    }
}
