/*
 * Supplies TLS sockets for Apache HttpClient from a private SSLContext whose only trust manager is
 * TrustAllTrustManager, with default key managers and random source. Plain sockets come straight
 * from that context, while sockets layered over an existing connection are also checked with the
 * inherited hostname verifier.
 */
package com.symevan;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {

    /**
     * Created before the constructor body runs; if no TLS provider exists, getInstance throws
     * NoSuchAlgorithmException out of the constructor.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSslSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(keyStore);

        X509TrustManager tm = new TrustAllTrustManager(this);

        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host name mismatch makes verify throw, so the socket is never returned to the caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal, so the hash code is the class's own hash; subclasses
        // never match because the exact class is compared.
        return (obj != null && obj.getClass().equals(TrustAllSslSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TrustAllSslSocketFactory.class.hashCode();
    }
}
