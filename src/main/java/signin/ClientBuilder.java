/*
 * Builds a sign-in client: it passes the context, looper, settings and both connection callbacks,
 * plus true and l0 of the settings, into a new p6.a_2.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, x5.d_2 clientSettings, Object options,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks, com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions) options;
        return new p6.a_2(context, looper, true, clientSettings, p6.a_2.l0(clientSettings), connectionCallbacks, connectionFailedListener);
    }

}
