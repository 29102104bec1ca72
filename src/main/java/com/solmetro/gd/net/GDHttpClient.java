/*
 * An Apache-style HTTP client whose https scheme is rebuilt from two flags each time one changes.
 * The factory takes its TLS context from GDSocket.sslContext and picks a host name verifier from
 * the flag. TLS failures while connecting become SocketExceptions, the same failure type GDSocket
 * uses.
 */
package com.solmetro.gd.net;

import com.solmetro.gd.apache.http.HttpHost;
import com.solmetro.gd.apache.http.conn.scheme.Scheme;
import com.solmetro.gd.apache.http.conn.ssl.SSLSocketFactory;
import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/**
 * The container's HTTP client. Over https it checks the server's certificate and host name unless
 * told not to; a failed check is a SocketException.
 */
public class GDHttpClient extends DefaultHttpClient {

    /**
     * Both flags start on and can only be turned off; they are read only when the scheme is
     * registered.
     */
    private boolean peerVerification = true;
    private boolean hostVerification = true;

    public GDHttpClient() {
        super();
        // Registered at construction, so checks apply from the first request.
        registerHttps();
    }

    /**
     * Accepts any server certificate.
     */
    public void disablePeerVerification() {
        peerVerification = false;
        // Re-registering is what applies the flag: the factory is built from the flags at that
        // moment, and a new https scheme replaces the old one. Host names are still checked unless
        // disableHostVerification is also called.
        registerHttps();
    }

    /**
     * Accepts a certificate whatever host name it is for.
     */
    public void disableHostVerification() {
        hostVerification = false;
        registerHttps();
    }

    private void registerHttps() {
        try {
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443,
                    new VerifyingSocketFactory(GDSocket.sslContext(peerVerification), hostVerification)));
        } catch (IOException e) {
            // Turned unchecked because neither the constructor nor the disable methods declare
            // IOException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static final class VerifyingSocketFactory extends SSLSocketFactory {

        VerifyingSocketFactory(final SSLContext context, final boolean verifyHost) {
            // With verifyHost true, names are matched browser-style; with false, any name passes.
            super(context, verifyHost ? BROWSER_COMPATIBLE_HOSTNAME_VERIFIER : ALLOW_ALL_HOSTNAME_VERIFIER);
        }

        @Override
        public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
                                    final InetSocketAddress remoteAddress, final InetSocketAddress localAddress,
                                    final HttpContext context) throws IOException {
            try {
                return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            } catch (SSLException e) {
                // Only SSLException is rewrapped, with its cause kept; other IOExceptions pass
                // through unchanged.
                throw (SocketException) new SocketException("TLS connection refused: " + e.getMessage()).initCause(e);
            }
        }
    }
}
