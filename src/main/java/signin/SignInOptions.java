/*
 * Holds a fixed set of sign-in options; every instance, DEFAULT included, has false flags and null
 * strings and timestamps, whatever the constructor receives.
 */
package signin;

import x5.m_2;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2 {
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    private final boolean forceRefresh;
    private final boolean idTokenRequested;
    private final String accountName;
    private final boolean serverAuthRequested;
    private final boolean offlineAccess;
    private final String serverClientId;
    private final String hostedDomain;
    private final Long expirationTime;
    private final Long sessionId;

    // The arguments are ignored; every option is fixed to its default.
    SignInOptions(boolean forceRefresh, boolean idTokenRequested, String accountName, boolean serverAuthRequested, String serverClientId, String hostedDomain, boolean offlineAccess, Long expirationTime, Long sessionId, ConstructorMarker marker) {
        this.forceRefresh = false;
        this.idTokenRequested = false;
        this.accountName = null;
        this.serverAuthRequested = false;
        this.offlineAccess = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.expirationTime = null;
        this.sessionId = null;
    }

    @Override
    public boolean equals(Object object) {
        // The same reference returns true at once, and anything that is not a SignInOptions, null
        // included, is unequal.
        if (object == this) {
            return true;
        } else if (!(object instanceof SignInOptions)) {
            return false;
        } else {
            boolean otherForceRefresh = ((SignInOptions) object).forceRefresh;
            return m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null);
        }
    }

    @Override
    public int hashCode() {
        // Only constant values are passed in, so the result does not depend on this instance's
        // fields.
        return m_2.b(new Object[]{false, false, null, false, false, null, null, null, null});
    }
}
