package app.service;

import android.content.Context;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.BaseJsonRequest;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.retry.TimeoutRetryPolicy;

import java.util.HashMap;

/**
 * The type Work board request.
 */
public abstract class BrilaLorRequest extends BaseJsonRequest {
    /**
     * The App.
     */
    protected BrilaLorApplication app;

    /**
     * Instantiates a new Work board request.
     */
    public BrilaLorRequest() {
        // If the application is not a BrilaLorApplication, app keeps its current value, which is
        // null unless something set it earlier.
        app = (AppHolder.getInstance().getApplication() instanceof BrilaLorApplication)
                ? ((BrilaLorApplication) AppHolder.getInstance().getApplication()) : app;
        // Same policy arguments as AuthRequest. LongTimeoutRequest uses 120000 in the first
        // position instead.
        setRetryPolicy(new TimeoutRetryPolicy(30000, 0, 0.0F));
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public HashMap<String, String> getHeaders(CompositeKey key) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // The token is re-read on every call, so a newly saved token applies to the next request.
        // If none is stored, the header still goes out with nothing after the prefix.
        String value = AppHolder.getInstance().getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE).getString("auth_token", "");
        headers.put("Authorization", "access " + value);
        headers.put("source", "Android");
        return headers;
    }
}
