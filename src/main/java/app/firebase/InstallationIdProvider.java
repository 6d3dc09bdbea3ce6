package app.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Both calls return their result as a Task rather than a plain value.
 */
public interface InstallationIdProvider {
  Task<String> getId();

  Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
