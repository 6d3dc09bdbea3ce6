package app.callback;

import app.model.Credential;

import java.util.List;

/**
 * Receives the users a badge can be given to (FetchTaskListTask).
 */
public interface CredentialListReceiver {
    void receiveCredentials(List<Credential> credentials);
}
