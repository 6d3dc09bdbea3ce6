/*
 * Carries a request's result to a ResponseCallback: body text, error info, status code and the key
 * as payload.
 */
package app.callback;

import java.io.Serializable;

import app.request.DialogUtils;

public class ResponseData implements Serializable {
    private ErrorInfo errorInfo;
    private String data;
    private byte[] rawBytes;
    private int statusCode;
    private Object payload;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public String getData() {
        // Pending bytes are decoded once and dropped, so later calls return the cached text
        // without decoding again.
        if (rawBytes != null) {
            data = DialogUtils.bytesToString(rawBytes);
            rawBytes = null;
        }
        return data;
    }

    public Object getPayload() {
        return payload;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
