/*
 * Holds the classification of a failed request: a code, a message, extra text and the original
 * VolleyError. It starts as ERROR_NO_ERROR with empty strings.
 */
package app.callback;

import com.android.volley.VolleyError;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    public enum ErrorCode {
        ERROR_NO_ERROR, ERROR_INVALID_USERNAME, ERROR_INVALID_PASSWORD, ERROR_INVALID_CREDENTIALS, ERROR_NO_NETWORK, ERROR_INTERNAL
    }

    private ErrorCode code = ErrorCode.ERROR_NO_ERROR;
    private String message = "";
    private String extra = "";
    /**
     * Null until setError is called.
     */
    private VolleyError error;

    public ErrorInfo() {

    }

    public String getMessage() {
        return message;
    }

    /**
     * Always returns null; the underlying failure is reachable only through getError.
     */
    public Exception getException() {
        return null;
    }

    public VolleyError getError() {
        return error;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setError(VolleyError error) {
        this.error = error;
    }
}
