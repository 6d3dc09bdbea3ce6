/*
 * Receives each request outcome as ResponseData, optional raw text and a status.
 */
package app.callback;

public interface ResponseCallback {
    void onRequestUpdate(ResponseData responseData, String result, RequestStatus requestStatus);

    enum RequestStatus {
        INITIALIZED, STARTED, INPROGRESS, FAILED, COMPLETED;
    }
}
