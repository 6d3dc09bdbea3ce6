/*
 * Base for string requests that send the stored access token: the constructor sets a
 * TimeoutRetryPolicy built from 30000, 0 and 0.0F, and getHeaders rebuilds the Authorization and
 * source headers from shared preferences on each call.
 */
package app.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.retry.TimeoutRetryPolicy;

import app.callback.BaseStringRequest;

/**
 * The type Auth request.
 */
public abstract class AuthRequest extends BaseStringRequest {
    /**
     * Instantiates a new Auth request.
     */
    public AuthRequest() {
        // Same policy arguments as BrilaLorRequest.
        setRetryPolicy(new TimeoutRetryPolicy(30000, 0, 0.0F));
    }

    @Override
    public HashMap<String, String> getHeaders(CompositeKey key) {
        HashMap<String, String> headers = new HashMap<>();
        SharedPreferences pref = AppHolder.getInstance().getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        // With no stored token the default "" is used, so the header reads "access " with nothing
        // after it.
        String auth = pref.getString("auth_token", "");
        headers.put("Authorization", "access " + auth);
        headers.put("source", "Android");
        return headers;
    }
}
