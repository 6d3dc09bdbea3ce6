/*
 * Wraps a subclass's url, method, string body and headers into a Volley StringRequest for a key,
 * timed by a trace span. parseNetworkResponse hands the decoded body to the callback as COMPLETED
 * and ends the span before Volley's own string parsing. The error listener ends the span and
 * reports FAILED through onVolleyError. The shared listener then only logs the string.
 */
package app.callback;


import android.util.Log;

import app.request.AppLog;
import app.trace.ContextStorages;
import app.trace.api.Context2;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;

import com.android.volley.toolbox.StringRequest;

import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseStringRequest extends BaseRequest {
    private static final String TAG = "l";

    /**
     * Shared and stateless across instances.
     */
    private static final StringLogListener responseLogger = new StringLogListener();

    private RetryPolicy retryPolicy;

    /**
     * Nothing is logged here. The error body is decoded as UTF-8, or is null when the error has no
     * network response.
     */
    private void onVolleyError(VolleyError error, ResponseCallback callback, CompositeKey rk) {
        if (callback != null) {
            ResponseData responseData = new ResponseData();
            responseData.setErrorInfo(parseError(error));
            responseData.setPayload(rk);

            String response = null;
            if (error.networkResponse != null) {
                response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            }
            callback.onRequestUpdate(responseData, response, ResponseCallback.RequestStatus.FAILED);
        }
    }

    protected void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public Request<?> createRequest(CompositeKey rk) {
        final ResponseCallback callback = requestCallback();
        String url = getUrl(rk);
        AppLog.log("volley url = " + url);
        final int method = getMethod(rk);
        // getBody must return a String or null; null sends no body at all, as getBody below shows.
        final String body = (String) getBody(rk);
        AppLog.log("post body = " + body);
        // The trace is ended when the response is parsed or when the request fails.
        final Context2 fireBaseTrace = ContextStorages.getStorage().createSpan("API call : " + url).start();
        final HashMap<String, String> headers = getHeaders(rk);
        StringRequest newRequest =
                new StringRequest(method, url, responseLogger, (error) -> {
                    fireBaseTrace.end();
                    onVolleyError(error, callback, rk);
                }) {

                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        // Only prints the trace; the error is passed on unchanged.
                        volleyError.printStackTrace();
                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    public byte[] getBody() {
                        if (body == null) {
                            return null;
                        }
                        // Encoded fresh as UTF-8 on each call.
                        return body.getBytes(StandardCharsets.UTF_8);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Null headers fall back to Volley's defaults.
                        if (headers != null) {
                            return headers;
                        }
                        return super.getHeaders();
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        byte[] data = response.data;
                        if (callback != null) {
                            // No status code is set here, so ResponseData keeps its default of 0.
                            ResponseData responseData = new ResponseData();
                            responseData.setData(DialogUtils.bytesToString(data));
                            responseData.setPayload(rk);
                            callback.onRequestUpdate(responseData, null, ResponseCallback.RequestStatus.COMPLETED);
                        }
                        fireBaseTrace.end();
                        // Volley's StringRequest decodes with the charset from the response
                        // headers and passes the result to the logging listener.
                        return super.parseNetworkResponse(response);
                    }
                };
        if (retryPolicy != null) {
            newRequest.setRetryPolicy(retryPolicy);
        }
        // Caching is turned off, so each call reaches the network.
        newRequest.setShouldCache(false);
        return newRequest;
    }

    static class StringLogListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Log.e(TAG, "onResponse : " + response);
        }
    }
}
