package app.callback;

import app.model.Response;

import java.util.List;

/**
 * Receives my work items (LoadBoardFiltersTask).
 */
public interface ResponseListReceiver {
    void receiveResponses(List<Response> responses);
}
