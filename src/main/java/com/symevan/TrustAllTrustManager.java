/*
 * An X509 trust manager whose two check methods return without throwing, so every client and
 * server chain passes. It reports null instead of an accepted-issuer list. The factory passed to
 * the constructor is not stored.
 */
package com.symevan;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager {

    TrustAllTrustManager(TrustAllSslSocketFactory trustAllSslSocketFactory) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }
}
