package app.analytics;

import android.content.Context;

import com.segment.analytics.Analytics;

/**
 * Sends the app's events to Segment analytics, when the build carries a write key
 * (string analytics_write_key); without one, events are dropped.
 */
public class ApiClient {

    private static ApiClient instance;
    private final Context context;
    private final boolean enabled;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
        int keyId = context.getResources().getIdentifier("analytics_write_key", "string", context.getPackageName());
        enabled = keyId != 0 && !context.getString(keyId).isEmpty();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void trackEvent(String name, EventParams params) {
        if (enabled) {
            Analytics.with(context).track(name, params.getProperties());
        }
    }
}
