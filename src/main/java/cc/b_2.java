/*
 * Walks a list of connection specs against an SSLSocket using a cursor. Method a picks the first
 * spec from the cursor onward whose c accepts the socket, moves the cursor past it, notes whether
 * any later spec would also accept, and applies the choice through ac.a_2.a.c with the fallback
 * flag. Method b, called after an IOException, sets that flag and says whether another attempt is
 * worth making, so a repeated call to a tries the next spec.
 */
package cc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import zb.i_2;

public final class b_2 {
    private final List<i_2> a;

    private boolean d;
    /**
     * Cursor into a; after a successful selection it points just past the chosen spec.
     */
    private int b = 0;
    private boolean c;

    public b_2(List<i_2> connectionSpecs) {
        this.a = connectionSpecs;
    }

    private boolean c(SSLSocket sslSocket) {
        for (int i = b; i < a.size(); i++) {
            if (a.get(i).c(sslSocket)) {
                return true;
            }
        }
        return false;
    }

    public i_2 a(SSLSocket sslSocket) throws UnknownServiceException {

        int nextConnectionMode = b;
        i_2 selectedConnectionSpec = null;
        int n = a.size();
        for (int i = nextConnectionMode; i < n; i++) {
            i_2 connectionSpec = a.get(i);
            if (connectionSpec.c(sslSocket)) {
                // With three specs where index 0 rejects and index 1 accepts, b becomes 2, so the
                // next call checks only index 2.
                b = i + 1;
                selectedConnectionSpec = connectionSpec;
                break;
            }
        }

        if (selectedConnectionSpec == null) {

            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback="
                    + d
                    + ", modes="
                    + a
                    + ", supported protocols="
                    + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Prepare to fallback if this call fails later.
        c = c(sslSocket);

        ac.a_2.a.c(selectedConnectionSpec, sslSocket, d);

        return selectedConnectionSpec;
    }

    public boolean b(IOException e) {

        // Set before any early return, so later exception messages report isFallback=true.
        d = true;
        // Without another compatible spec there is nothing to fall back to.
        if (!c) {
            return false;
        }

        // Protocol problems, interruptions and timeouts aren't recovered from; only SSL errors are.
        if (e instanceof ProtocolException) {
            return false;
        }
        if (e instanceof InterruptedIOException) {
            return false;
        }
        boolean tlsHandshakeFailure = e instanceof SSLHandshakeException;
        if (tlsHandshakeFailure && e.getCause() instanceof CertificateException) {
            return false;
        }


        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        // Every other SSLException counts as recoverable; IOExceptions outside SSL return false.
        return tlsHandshakeFailure || e instanceof SSLProtocolException || e instanceof SSLException;
    }


}
