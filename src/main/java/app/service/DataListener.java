/*
 * Callbacks a data load uses to report result, failure, cancellation or finish.
 */
package app.service;

import app.callback.ErrorInfo;

public interface DataListener {
    void onCancel();

    void onFailure(ErrorInfo errorInfo, Object data);

    void onFinish();

    void onResult(Object data);
}
