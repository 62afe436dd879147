/*
 * Wraps a standard X509TrustManager and keeps the last server chain it was asked to check.
 * ElavonTerminalConnection uses that chain to inspect a terminal's certificates after the wrapped
 * manager rejects them, and to decide whether to store them.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class RecordingTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    X509Certificate[] serverCertificates;

    RecordingTrustManager(X509TrustManager x509TrustManager) {

        this.delegate = x509TrustManager;

    }

    /**
     * Returns the recorded chain, or null before any server check.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return this.serverCertificates;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        throw new UnsupportedOperationException();
    }

    public void checkServerTrusted(X509Certificate[] serverCertificates, String authType) throws CertificateException {

        // The chain is saved before delegating, so it survives a thrown CertificateException.
        this.serverCertificates = serverCertificates;

        this.delegate.checkServerTrusted(serverCertificates, authType);
    }

}
