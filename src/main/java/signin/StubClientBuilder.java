/*
 * Provides a client builder whose build call casts the options to StubClientOptions, reads
 * p6.a_2.M and then throws a NullPointerException through throw null instead of returning a
 * client.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class StubClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    // Not supported: building a client always fails.
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, x5.d_2 clientSettings, Object options,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks, com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        StubClientOptions stubOptions = (StubClientOptions) options;
        int mode = p6.a_2.M;
        throw null;
    }
}
