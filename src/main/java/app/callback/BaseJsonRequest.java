package app.callback;

import a2.f_2;

import android.util.Log;

import app.request.AppLog;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;

import b2.k_2;

import com.android.volley.VolleyError;
import com.android.volley.e_2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a JSON request from BaseRequest's url, method, body and headers for a key. Results reach
 * callback with tag as the payload.
 */
public abstract class BaseJsonRequest extends BaseRequest {
    private static final String TAG = "d";

    /**
     * One logger is shared by every instance, and it only logs.
     */
    protected static final JsonLogListener responseLogger = new JsonLogListener();

    private f_2 retryPolicy;
    protected com.android.volley.g_2.a_2 errorListener;

    {
        // An instance initializer, so each request's listener reports to that request's own
        // callback.
        errorListener = (error) -> onVolleyError(error);
    }

    /**
     * Without a callback the error is only logged. When error.m is present, its bytes are passed
     * as UTF-8 text beside the parsed error info.
     */
    private void onVolleyError(VolleyError error) {
        AppLog.log( "on Error Response : " + error.getLocalizedMessage());
        AppLog.log( "on Error Response : " + error.getMessage());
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
        // The trace is ended only in the success path below, and only when a callback is set.
        ua.b_2 fireBaseTrace = xa.a_2.a().C("API call : " + url).start();
        final int method = getMethod(rk);
        // getBody must return a JSONObject or null, because any other type throws
        // ClassCastException at the cast below.
        final Object postBody = getBody(rk);
        AppLog.log("post body = " + postBody);
        final HashMap<String, String> headers = getHeaders(rk);

        k_2 newRequest =
                new k_2(method, url, (JSONObject) postBody, responseLogger, errorListener) {

                    @Override
                    protected VolleyError I(VolleyError volleyError) {
                        // The catch keeps a null volleyError.m or a decoding failure from skipping
                        // the super call.
                        try {
                            a2.d_2 networkResponse = volleyError.m;
                            String bytesToString = DialogUtils.bytesToString(networkResponse.b);
                            Log.d(TAG, "error res = " + bytesToString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return super.I(volleyError);
                    }

                    @Override
                    public Map<String, String> p() {
                        if (headers != null) {
                            return headers;
                        }
                        return super.p();
                    }

                    @Override
                    protected com.android.volley.g_2<JSONObject> J(a2.d_2 response) {
                        // The callback gets the full body and status code before anything is
                        // returned to Volley.
                        byte[] data = response.b;
                        if (callback != null) {
                            ResponseData responseData = new ResponseData();
                            responseData.setData(DialogUtils.bytesToString(data));
                            responseData.setStatusCode(response.a);
                            responseData.setPayload(tag);
                            callback.onRequestUpdate(responseData, null, ResponseCallback.RequestStatus.COMPLETED);
                            fireBaseTrace.b();
                        }
                        try {
                            // the body has already been handed to the callback; Volley only gets an empty object
                            String jsonString = new String("{}".getBytes("utf-8"), b2.f_2.g(response.c, "utf-8"));
                            return com.android.volley.g_2.c(new JSONObject(jsonString), b2.f_2.e(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                };

        if (retryPolicy != null) {
            newRequest.O(retryPolicy);
        }
        newRequest.Q(false);
        return newRequest;
    }

    /**
     * Only logs. It sees just the empty object that J hands on.
     */
    static class JsonLogListener implements com.android.volley.g_2.b_2<JSONObject> {
        @Override
        public void a(JSONObject response) {
            Log.e(TAG, "onResponse : " + response);

        }
    }
}
