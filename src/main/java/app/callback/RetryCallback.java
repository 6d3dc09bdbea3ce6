package app.callback;

import app.model.Request;

import java.util.List;

/**
 * Receives a member's action items (FetchActivityTask).
 */
public interface RetryCallback {
    void receiveRequests(List<Request> requests);
}
