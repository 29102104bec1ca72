/*
 * A Socket that can layer TLS over itself. connect opens plain TCP and, for TLS, wraps this socket
 * in an SSLSocket and handshakes at once; after that the streams and close use the SSL socket.
 * sslContext, which GDHttpClient also uses, chooses between the platform trust and accepting any
 * chain.
 */
package com.solmetro.gd.net;

import com.solmetro.gd.apache.http.ssl.SSLContexts;
import com.solmetro.gd.ndkproxy.net.JavaNetSocketImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * A socket of the container, plain or TLS. A TLS socket checks the peer's certificate and host
 * name unless peer verification is disabled; a failed check is a SocketException.
 */
public class GDSocket extends Socket {

    /**
     * Fixed at construction; decides whether connect adds TLS.
     */
    private final boolean ssl;
    /**
     * Read only in connect, so disabling it after connect has no effect.
     */
    private boolean peerVerification = true;
    /**
     * Null until a handshake succeeds; the streams choose between TLS and plain by it.
     */
    private SSLSocket secure;
    /**
     * One native handle per socket, the same object for the socket's whole life.
     */
    private final JavaNetSocketImpl impl = new JavaNetSocketImpl();

    public GDSocket(final boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Accepts any certificate and host name.
     */
    public void disablePeerVerification() {
        peerVerification = false;
    }

    public void connect(final String host, final int port, final int timeout) throws IOException {
        // InetSocketAddress resolves the name here; an unresolvable host then fails inside
        // connect.
        connect(new InetSocketAddress(host, port), timeout);
    }

    @Override
    public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
        // Plain TCP first, so that TLS can be layered over the connected socket.
        super.connect(endpoint, timeout);
        if (!ssl) {
            return;
        }
        // Requires an InetSocketAddress; any other SocketAddress fails with ClassCastException.
        final InetSocketAddress address = (InetSocketAddress) endpoint;
        try {
            // autoClose true means closing the SSL socket also closes this socket; the host string
            // is sent as given, with no reverse lookup.
            final SSLSocket socket = (SSLSocket) sslContext(peerVerification).getSocketFactory()
                    .createSocket(this, address.getHostString(), address.getPort(), true);
            // Only with verification on is the host name checked against the certificate; with it
            // off, neither the chain nor the name is checked.
            if (peerVerification) {
                final SSLParameters parameters = socket.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(parameters);
            }
            // Handshaking here makes a refused certificate fail connect rather than the first read
            // or write.
            socket.startHandshake();
            // Set only after a successful handshake, so the streams never use a socket that failed
            // it.
            secure = socket;
        } catch (SSLException e) {
            // Closes the TCP socket so a failed handshake leaves nothing open.
            super.close();
            throw (SocketException) new SocketException("TLS connection refused: " + e.getMessage()).initCause(e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return secure != null ? secure.getInputStream() : super.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return secure != null ? secure.getOutputStream() : super.getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        // secure is read and cleared first, so if closing the SSL socket closes this socket in
        // turn (autoClose), the nested close finds null and goes straight to super.close.
        final SSLSocket socket = secure;
        secure = null;
        if (socket != null) {
            socket.close();
        }
        super.close();
    }

    /**
     * Writes the text in UTF-8.
     */
    public boolean write(final String data) throws GDSocketException {
        try {
            final OutputStream out = getOutputStream();
            // Encodes the text as UTF-8, so "é" is sent as two bytes; any IOException, including
            // one from an unconnected socket, becomes a GDSocketException with its cause kept.
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            throw new GDSocketException("GDSocket.write: " + e.getMessage(), e);
        }
    }

    /**
     * @return whether the socket is connected and open
     */
    public boolean isReady() {
        // Socket.isConnected stays true after close, so isClosed is needed to rule out a closed
        // socket.
        return isConnected() && !isClosed();
    }

    public JavaNetSocketImpl getImpl() {
        return impl;
    }

    /**
     * @param verifyPeer whether the peer's certificate must be trusted by the device
     */
    static SSLContext sslContext(final boolean verifyPeer) throws IOException {
        try {
            // The default context checks the chain against the device's trust; the custom
            // context's strategy returns true and accepts every chain.
            return verifyPeer ? SSLContext.getDefault()
                    : SSLContexts.custom().loadTrustMaterial(null, (chain, authType) -> true).build();
        } catch (Exception e) {
            // Any failure building a context becomes an IOException, so callers deal with a single
            // exception type.
            throw new IOException("TLS is not available: " + e.getMessage(), e);
        }
    }
}
