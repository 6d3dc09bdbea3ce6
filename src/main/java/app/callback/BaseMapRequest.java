/*
 * Builds a Volley multipart POST from a subclass's url, string form fields, file parts and headers
 * for a key. createRequest captures the callback and key in the two listener lambdas. A success
 * goes through onResponse and a failure through onVolleyError, each with the key as payload. No
 * trace span is opened here.
 */
package app.callback;


import android.util.Log;

import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseMapRequest extends BaseRequest {
    private static final String TAG = "g";

    private RetryPolicy retryPolicy;

    /**
     * Logs the error, then reports FAILED with the parsed ErrorInfo and the error body decoded as
     * UTF-8, or null when no network response exists.
     */
    private void onVolleyError(VolleyError error, ResponseCallback callback, CompositeKey rk) {
        Log.d(TAG, "on Error Response : " + error.getLocalizedMessage());
        Log.d(TAG, "on Error Response : " + error.getMessage());
        if (callback != null) {
            ResponseData responseData = new ResponseData();
            responseData.setErrorInfo(parseError(error));
            responseData.setPayload(rk);
            String response = error.networkResponse != null ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : null;
            callback.onRequestUpdate(responseData, response, ResponseCallback.RequestStatus.FAILED);
        }
    }

    /**
     * The request's listener receives the unparsed response, and its bytes go to the callback as
     * text.
     */
    private void onResponse(NetworkResponse networkResponse, ResponseCallback callback, CompositeKey rk) {
        // Success passes the text only inside ResponseData, with a null result argument, so
        // callers read getData() for the body.
        byte[] data = networkResponse.data;
        if (callback != null) {
            ResponseData responseData = new ResponseData();
            responseData.setData(DialogUtils.bytesToString(data));
            responseData.setStatusCode(networkResponse.statusCode);
            responseData.setPayload(rk);
            callback.onRequestUpdate(responseData, null, ResponseCallback.RequestStatus.COMPLETED);
        }
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public Request<?> createRequest(CompositeKey rk) {
        final ResponseCallback callback = requestCallback();
        String url = getUrl(rk);
        Log.v(TAG, "volley url = " + url);
        // getBody must return a Map of string fields or null. A non-Map value makes this cast
        // throw, while wrong entry types would only fail later.
        final Map<String, String> params = (Map<String, String>) getBody(rk);
        // buildFileParams is called once per request, and the returned map is handed back
        // unchanged from getFileParts.
        final Map<String, MultipartRequest.FilePart> fileParams = buildFileParams(rk);

        final HashMap<String, String> headers = getHeaders(rk);
        MultipartRequest newRequest =
                new MultipartRequest(url, headers, (response) -> onResponse(response, callback, rk), (error) -> onVolleyError(error, callback, rk)) {

                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }

                    @Override
                    protected Map<String, MultipartRequest.FilePart> getFileParts() {
                        return fileParams;
                    }
                };
        // Null keeps Volley's default retry policy. Set it before createRequest runs, because the
        // field is only read here.
        if (retryPolicy != null) {
            newRequest.setRetryPolicy(retryPolicy);
        }
        newRequest.setShouldCache(false);
        return newRequest;
    }

    /**
     * A multipart request is always a POST.
     */
    @Override
    public int getMethod(CompositeKey rk) {
        return Request.Method.POST;
    }

    protected abstract Map<String, MultipartRequest.FilePart> buildFileParams(CompositeKey rk);
}
