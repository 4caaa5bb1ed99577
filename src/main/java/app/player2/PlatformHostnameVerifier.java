/*
 * Checks hostnames by delegating to the default HostnameVerifier of HttpsURLConnection.
 */
package app.player2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads, so a default set later through setDefaultHostnameVerifier is
     * not picked up here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Every branch makes the same call, so kind does not change the result.
        switch (kind) {
            case 0: {
                return PLATFORM_VERIFIER.verify(hostname, session);
            }
            case 1: {
                return PLATFORM_VERIFIER.verify(hostname, session);
            }
            default: {
                return PLATFORM_VERIFIER.verify(hostname, session);
            }
        }
    }

    public final int kind;

    public PlatformHostnameVerifier(int kind) {
        super();
        this.kind = kind;
    }
}
