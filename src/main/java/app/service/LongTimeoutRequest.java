package app.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.callback.BaseMapRequest;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.retry.TimeoutRetryPolicy;

/**
 * The type Long timeout request.
 */
public abstract class LongTimeoutRequest extends BaseMapRequest {
    /**
     * Instantiates a new Long timeout request.
     */
    public LongTimeoutRequest() {
        // 120000 here against 30000 in BrilaLorRequest and AuthRequest. The BaseMapRequest parent
        // takes it through setRetryPolicy.
        setRetryPolicy(new TimeoutRetryPolicy(120000, 0, 0.0F));
    }

    @Override
    public HashMap<String, String> getHeaders(CompositeKey key) {
        // Same Authorization and source headers as BrilaLorRequest, but with no Content-Type. The
        // token is re-read on every call.
        HashMap<String, String> headers = new HashMap<>();
        SharedPreferences pref = AppHolder.getInstance().getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        String auth = pref.getString("auth_token", "");
        headers.put("Authorization", "access " + auth);
        headers.put("source", "Android");
        return headers;
    }
}
