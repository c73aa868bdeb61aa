/*
 * Checks certificate chains by handing every call to the platform's default X509 trust manager, so
 * client and server chains are accepted or rejected as the system trust store decides.
 */
package com.symevan;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager;

    TrustAllTrustManager(TrustAllSslSocketFactory trustAllSslSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        // The first manager is cast to X509TrustManager; if the provider returned another type
        // first, construction fails with ClassCastException.
        platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }
}
