/*
 * Hooks for a request's lifecycle; success and error both receive the payload.
 */
package app.callback;

public interface ResponseListener {
    void onStart();
    void onCancel();
    void onSuccess(Object payload);
    void onError(ErrorInfo errorInfo, Object payload);
    void onRetry();
    void onComplete();
}
