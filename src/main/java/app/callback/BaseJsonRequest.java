/*
 * Turns the url, method, JSON body and headers that a BaseRequest subclass supplies for a
 * CompositeKey into a Volley JsonObjectRequest. createRequest reads the callback once and captures
 * it, the key, the headers and a started trace span in the anonymous request. On success
 * parseNetworkResponse hands the raw body text and status code to the callback and ends the span.
 * On failure the error listener ends the span and onVolleyError reports FAILED. The shared logging
 * listener then only sees an empty JSON object.
 */
package app.callback;


import android.util.Log;

import app.request.AppLog;
import app.trace.ContextStorages;
import app.trace.api.Context2;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a JSON request from BaseRequest's url, method, body and headers for a key. Results reach
 * callback with the request's key (tag on failure) as the payload.
 */
public abstract class BaseJsonRequest extends BaseRequest {
    private static final String TAG = "d";

    /**
     * Stateless and shared by every instance. It is the Volley success listener, so it only logs
     * what parseNetworkResponse returns.
     */
    protected static final JsonLogListener responseLogger = new JsonLogListener();

    /**
     * Read in createRequest, so it must be set before a request is built; null keeps Volley's
     * default retry policy.
     */
    private RetryPolicy retryPolicy;

    /**
     * The payload is the same key the request was built for. The raw error body, decoded as UTF-8,
     * goes as the second argument, and it is null when the error carries no network response.
     */
    private void onVolleyError(VolleyError error, ResponseCallback callback, CompositeKey rk) {
        AppLog.log( "on Error Response : " + error.getLocalizedMessage());
        AppLog.log( "on Error Response : " + error.getMessage());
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
        // The trace is ended when the response is parsed or when the request fails.
        Context2 fireBaseTrace = ContextStorages.getStorage().createSpan("API call : " + url).start();
        final int method = getMethod(rk);
        // getBody must return a JSONObject or null; anything else makes the cast below throw when
        // the request is built.
        final Object postBody = getBody(rk);
        AppLog.log("post body = " + postBody);
        final HashMap<String, String> headers = getHeaders(rk);

        JsonObjectRequest newRequest =
                new JsonObjectRequest(method, url, (JSONObject) postBody, responseLogger, (error) -> {
                    fireBaseTrace.end();
                    onVolleyError(error, callback, rk);
                }) {

                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        // When the error has no network response the dereference throws and the
                        // catch swallows it, so the logging never stops the error from reaching
                        // the listener.
                        try {
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            String bytesToString = DialogUtils.bytesToString(networkResponse.data);
                            Log.d(TAG, "error res = " + bytesToString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return super.parseNetworkError(volleyError);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Null headers fall back to Volley's default, so subclasses may return
                        // null from getHeaders(rk).
                        if (headers != null) {
                            return headers;
                        }
                        return super.getHeaders();
                    }

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        byte[] data = response.data;
                        // Volley runs this parse step on its network thread, so the callback is
                        // invoked there, before the success listener.
                        if (callback != null) {
                            ResponseData responseData = new ResponseData();
                            responseData.setData(DialogUtils.bytesToString(data));
                            responseData.setStatusCode(response.statusCode);
                            responseData.setPayload(rk);
                            callback.onRequestUpdate(responseData, null, ResponseCallback.RequestStatus.COMPLETED);
                        }
                        fireBaseTrace.end();
                        try {
                            // the body has already been handed to the callback; Volley only gets an empty object
                            String jsonString = new String("{}".getBytes("utf-8"), HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                };

        if (retryPolicy != null) {
            newRequest.setRetryPolicy(retryPolicy);
        }
        // Caching is off, so every call goes to the network and no response is served from
        // Volley's cache.
        newRequest.setShouldCache(false);
        return newRequest;
    }

    static class JsonLogListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(TAG, "onResponse : " + response);

        }
    }
}
