/*
 * Asks the platform's default trust manager first. Only when it rejects a server chain does this
 * class accept a chain of exactly one certificate that names itself as issuer, is within its
 * dates, and whose signature verifies with its own public key. Client checks and the accepted
 * issuers go straight to the default.
 */
package com.galratix.android.net.sandbox;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the sandbox, staging and development servers (never production): what the device
 * trusts, and besides that a server certificate that signs itself and is in its validity period.
 */
public class DmmSelfSignedCertificateTrustManager implements X509TrustManager {

    private final X509TrustManager mDefault;

    public DmmSelfSignedCertificateTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the platform's installed CAs, and the first
            // manager is taken as the X509 one. A failure here ends construction with
            // IllegalStateException.
            factory.init((KeyStore) null);
            mDefault = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefault.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            mDefault.checkServerTrusted(chain, authType);
        } catch (CertificateException untrusted) {
            // For chains longer than one, or for a certificate issued by someone else, the
            // default's own exception is rethrown unchanged.
            X509Certificate certificate = chain[0];
            if (chain.length != 1
                    || !certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                throw untrusted;
            }
            // An expired or not-yet-valid certificate throws subclasses of CertificateException.
            // Signature failures are wrapped so that callers see only CertificateException.
            certificate.checkValidity();
            try {
                certificate.verify(certificate.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefault.getAcceptedIssuers();
    }
}
