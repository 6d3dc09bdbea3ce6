package app.callback;

import a2.f_2;

import android.util.Log;

import app.request.AppLog;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;

import b2.o_2;

import com.android.volley.VolleyError;
import com.android.volley.e_2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Same flow as the JSON request, but here the full text also goes to the superclass parse after
 * the callback.
 */
public abstract class BaseStringRequest extends BaseRequest {
    private static final String TAG = "l";

    private static final StringLogListener responseLogger = new StringLogListener();

    private f_2 retryPolicy;

    /**
     * A field initializer, so each instance reports to its own callback.
     */
    private final com.android.volley.g_2.a_2 errorListener = (error) -> onVolleyError(error);

    /**
     * Unlike the other requests, this does no logging. The error goes only to the callback.
     */
    private void onVolleyError(VolleyError error) {
        if (callback != null) {
            ResponseData responseData = new ResponseData();
            responseData.setErrorInfo(parseError(error));
            responseData.setPayload(tag);

            String response = null;
            if (error.m != null) {
                response = new String(error.m.b, StandardCharsets.UTF_8);
            }
            callback.onRequestUpdate(responseData, response, ResponseCallback.RequestStatus.FAILED);
        }
    }

    protected void setRetryPolicy(f_2 retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public e_2 createRequest(CompositeKey rk) {
        String url = getUrl(rk);
        AppLog.log("volley url = " + url);
        final int method = getMethod(rk);
        // getBody must return a String or null, or this cast throws ClassCastException.
        final String body = (String) getBody(rk);
        AppLog.log("post body = " + body);
        // The trace is ended only on success, and only when a callback is set.
        final ua.b_2 fireBaseTrace = xa.a_2.a().C("API call : " + url).start();
        final HashMap<String, String> headers = getHeaders(rk);
        o_2 newRequest =
                new o_2(method, url, responseLogger, errorListener) {

                    @Override
                    protected VolleyError I(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        return super.I(volleyError);
                    }

                    @Override
                    public byte[] l() {
                        // A null body yields null. Otherwise the text is always encoded as UTF-8,
                        // whatever the headers say.
                        if (body == null) {
                            return null;
                        }
                        return body.getBytes(StandardCharsets.UTF_8);
                    }

                    @Override
                    public Map<String, String> p() {
                        if (headers != null) {
                            return headers;
                        }
                        return super.p();
                    }

                    @Override
                    protected com.android.volley.g_2<String> J(a2.d_2 response) {
                        byte[] data = response.b;
                        // The status code is not set here, so it stays 0 in the data passed on.
                        if (callback != null) {
                            ResponseData responseData = new ResponseData();
                            responseData.setData(DialogUtils.bytesToString(data));
                            responseData.setPayload(tag);
                            callback.onRequestUpdate(responseData, null, ResponseCallback.RequestStatus.COMPLETED);
                            fireBaseTrace.b();
                        }
                        return super.J(response);
                    }
                };
        if (retryPolicy != null) {
            newRequest.O(retryPolicy);
        }
        newRequest.Q(false);
        return newRequest;
    }

    /**
     * Only logs the text it receives.
     */
    static class StringLogListener implements com.android.volley.g_2.b_2<String> {
        @Override
        public void a(String response) {
            Log.e(TAG, "onResponse : " + response);
        }
    }
}
