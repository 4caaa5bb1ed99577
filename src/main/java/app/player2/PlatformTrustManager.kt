/*
 * Forwards every trust decision to the JVM's default X509 trust manager. The id parameter picks a
 * branch in each method, but every branch delegates in the same way.
 */
package app.player2

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Validates certificate chains against the platform's default trust store
class PlatformTrustManager(
    private val id: Int
) : X509TrustManager {

    /**
     * The factory is built on first use. Initialising with a null KeyStore uses the default trust
     * store. first() throws if no X509TrustManager is returned.
     */
    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        when (id) {
            else -> platformTrustManager.checkClientTrusted(chain, authType)
        }
    }

    /**
     * Returning normally accepts the chain. A rejection surfaces as the delegate's
     * CertificateException.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        when (id) {
            else -> platformTrustManager.checkServerTrusted(chain, authType)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        when (id) {
            else -> return platformTrustManager.acceptedIssuers
        }
    }
}
