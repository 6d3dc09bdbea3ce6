/*
 * Declares a client that takes a callback through setListener and can be disconnected.
 */
package signin;

public interface SignInClient extends com.google.android.gms.common.api.a_2.f_2 {
    void setListener(p6.f_2 signInCallBack);

    void disconnect();
}
