package com.bb.corelib.service;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory whose sockets have the given protocol (e.g. "TLSv1.2") enabled, which older
 * Android versions support but leave off. It trusts either the system's certificates or those of
 * a key store shipped as a raw resource.
 */
public class TLSSocketFactoryCompat extends SSLSocketFactory {

    private String protocol;
    /**
     * Named "delegate" so that OkHttp, which looks for a field of that name, finds the trust
     * manager behind this factory.
     */
    private SSLSocketFactory delegate;

    /**
     * Trusts the system's certificates.
     */
    public TLSSocketFactoryCompat(Context context, String protocol)
            throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        this.protocol = protocol;
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(null, null, null);
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Trusts the certificates of the key store of this type held in the raw resource rawResId
     * and opened with this password.
     */
    public TLSSocketFactoryCompat(Context context, String protocol, String keyStoreType, int rawResId, String password)
            throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        this.protocol = protocol;
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            keyStore.load(in, password.toCharArray());
        } finally {
            in.close();
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableProtocol(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableProtocol(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableProtocol(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocol(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocol(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableProtocol(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{protocol});
        }
        return socket;
    }
}
