package app.retry;

import com.android.volley.DefaultRetryPolicy;

/**
 * Volley's retry policy with the given timeout (ms), number of retries and backoff multiplier.
 */
public class TimeoutRetryPolicy extends DefaultRetryPolicy {

    public TimeoutRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
