package app.firebase;

import com.google.firebase.installations.InstallationTokenResult;

/**
 * Both calls return their result as an r6.g_2 rather than a plain value.
 */
public interface InstallationIdProvider {
  r6.g_2<String> getId();

  r6.g_2<InstallationTokenResult> getToken(boolean forceRefresh);
}
