package app.request;

import android.text.TextUtils;

import app.callback.ErrorInfo;
import app.callback.FileCache;
import app.callback.ResponseCallback;
import app.callback.ResponseData;
import app.callback.ResponseListener;
import app.util.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One request object per data type (see DataFactory): the caller sets params, a CompositeKey and
 * a ResponseListener, then calls execute. The subclass gives the url, method, body and headers
 * for the key and parses the response in handleResponse. Volley requests share one queue.
 * Responses whose subclass names a cache key are written to the FileCache and read back from it
 * when there is no network.
 */
public abstract class BaseRequest implements RequestController, ResponseCallback {

    private static RequestQueue requestQueue;

    protected ResponseCallback callback = this;
    protected Object tag;
    protected HashMap<String, Object> params = new HashMap<>();
    protected CompositeKey key;
    protected ResponseListener listener;
    protected String errorMessage;
    private Request<?> current;

    public abstract Request<?> createRequest(CompositeKey key);

    public abstract String getUrl(CompositeKey key);

    public abstract int getMethod(CompositeKey key);

    public abstract Object getBody(CompositeKey key);

    public abstract HashMap<String, String> getHeaders(CompositeKey key);

    /**
     * Gets the error body of a failed request.
     */
    public abstract void onFailure(String errorResponse);

    /**
     * The name of the file the responses are cached in, or null for no cache.
     */
    public String getCacheKey() {
        return null;
    }

    public boolean handleResponse(ResponseData responseData) throws JSONException {
        return true;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public CompositeKey getKey() {
        return key;
    }

    public void setKey(CompositeKey key) {
        this.key = key;
    }

    /**
     * The error message the last response carried, read by the screens.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void execute() {
        execute(false);
    }

    /**
     * Sends the request for the current key. showProgress tells the listener that the request
     * started (onStart), so that it can show its progress.
     */
    public void execute(boolean showProgress) {
        tag = key;
        if (showProgress && listener != null) {
            listener.onStart();
        }
        String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey) && !CommonUtils.isNetworkAvailable()) {
            String cached = null;
            try {
                cached = FileCache.readCachedFile(cacheKey);
            } catch (IOException e) {
                AppLog.log("cache read failed: " + e.getMessage());
            }
            if (cached != null) {
                ResponseData data = new ResponseData();
                data.setData(cached);
                data.setPayload(tag);
                onRequestUpdate(data, null, RequestStatus.COMPLETED);
                return;
            }
        }
        current = createRequest(key);
        getRequestQueue().add(current);
    }

    /**
     * Drops the request in flight: Volley then delivers nothing for it.
     */
    public void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    @Override
    public void onRequestUpdate(ResponseData responseData, String result, RequestStatus requestStatus) {
        deliver(responseData, result, requestStatus, listener);
    }

    /**
     * The callback of one request: its answer goes to the listener set when it was sent, even when
     * a screen has set another listener on this shared request since.
     */
    protected ResponseCallback requestCallback() {
        final ResponseListener requestListener = listener;
        return (responseData, result, requestStatus) -> deliver(responseData, result, requestStatus, requestListener);
    }

    private void deliver(ResponseData responseData, String result, RequestStatus requestStatus, ResponseListener listener) {
        Object payload = responseData.getPayload();
        if (requestStatus == RequestStatus.COMPLETED) {
            try {
                if (!handleResponse(responseData)) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode(ErrorInfo.ErrorCode.ERROR_INTERNAL);
                    errorInfo.setMessage(errorMessage);
                    if (listener != null) {
                        listener.onError(errorInfo, payload);
                    }
                } else {
                    String cacheKey = getCacheKey();
                    if (!TextUtils.isEmpty(cacheKey) && FileCache.writeCachedFile(cacheKey, responseData.getData())) {
                        String cachedFiles = Prefs.getString("cached_files", "");
                        if (!(";" + cachedFiles + ";").contains(";" + cacheKey + ";")) {
                            Prefs.putString("cached_files", cachedFiles + cacheKey + ";");
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(payload);
                    }
                }
            } catch (JSONException e) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode(ErrorInfo.ErrorCode.ERROR_INTERNAL);
                errorInfo.setMessage(e.getMessage());
                if (listener != null) {
                    listener.onError(errorInfo, payload);
                }
            }
        } else if (requestStatus == RequestStatus.FAILED) {
            onFailure(result);
            ErrorInfo errorInfo = responseData.getErrorInfo();
            VolleyError error = errorInfo != null ? errorInfo.getError() : null;
            if (listener != null) {
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    listener.onRetry();
                } else {
                    listener.onError(errorInfo, payload);
                }
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    public ErrorInfo parseError(VolleyError error) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setError(error);
        errorInfo.setMessage(error.getMessage());
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            errorInfo.setCode(ErrorInfo.ErrorCode.ERROR_NO_NETWORK);
        } else {
            errorInfo.setCode(ErrorInfo.ErrorCode.ERROR_INTERNAL);
        }
        return errorInfo;
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppHolder.getInstance().getApplication(), new DeleteBodyStack());
        }
        return requestQueue;
    }

    /**
     * Volley's connection stack, except that a DELETE request sends its body too (the server
     * reads the ids to delete from it; Volley's own stack drops the body of a DELETE).
     */
    private static class DeleteBodyStack extends HurlStack {
        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            byte[] body = request.getMethod() == Request.Method.DELETE ? request.getBody() : null;
            if (body == null) {
                return super.executeRequest(request, additionalHeaders);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("DELETE");
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            Map<String, String> headers = new HashMap<>(additionalHeaders);
            headers.putAll(request.getHeaders());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            connection.setDoOutput(true);
            int status;
            try {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                status = connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        responseHeaders.add(new Header(field.getKey(), value));
                    }
                }
            }
            InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, responseHeaders, connection.getContentLength(), content);
        }
    }
}
