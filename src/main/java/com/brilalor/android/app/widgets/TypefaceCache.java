/*
 * Makes the sans-serif normal typeface on the first call and returns that same instance
 * afterwards. The method is synchronized, so callers that arrive together also get one instance.
 */
package com.brilalor.android.app.widgets;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text typeface, made once and shared.
 */
public class TypefaceCache {

    private static Typeface typeface;

    private TypefaceCache() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return typeface;
    }
}
