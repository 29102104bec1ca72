/*
 * Probes a TLS server and turns the outcome into a SavedSslState, wrapped with the test time in a
 * ServerSslState. testSslState reuses the caller's previous result unless it is null or reports
 * requiresNewTest(); otherwise getServerTestResults runs testSslSite and translates its private
 * ServerState. testSslSite first completes a handshake with a trust manager that accepts any
 * chain, so that certificates can be read even from servers the device does not trust. It then
 * checks the host name, and only after that judges the chain against the platform's default trust
 * store. No state is kept between calls.
 */
package com.hp.ttauthlib.network;

import android.os.Build;

import com.solmetro.gd.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslAnalyzer {

    /**
     * A null prior is tested as if the last saved state were server_untrusted_requires_prompt, so
     * a user_allowed_always choice can only be carried forward from a real earlier result.
     */
    public static ServerSslState testSslState(String host, int port, int timeoutMs, ServerSslState previousSslSTateInfo) {
        if (null == previousSslSTateInfo)
            previousSslSTateInfo = getServerTestResults(host, port, timeoutMs, SavedSslState.server_untrusted_requires_prompt);
        else if (previousSslSTateInfo.requiresNewTest())
            previousSslSTateInfo = getServerTestResults(host, port, timeoutMs, previousSslSTateInfo.getSavedSslState());

        return previousSslSTateInfo;
    }

    /**
     * Mapping: trusted gives server_trusted_no_prompt; not_trusted keeps user_allowed_always if
     * the prior state had it, otherwise server_untrusted_requires_prompt; a name mismatch gives
     * server_hostname_mismatch; could_not_connect and unknown both give could_not_connect. For
     * example, prior user_allowed_always with a server now trusted yields
     * server_trusted_no_prompt, so the allowance is not kept.
     */
    private static ServerSslState getServerTestResults(String host, int port, int timeoutMs, SavedSslState previousSslSTate) {
        ServerState serverState = testSslSite(host, port, timeoutMs);
        SavedSslState resultSslStatus;
        switch (serverState) {
            case trusted:
                resultSslStatus = SavedSslState.server_trusted_no_prompt;
                break;

            case not_trusted:
                switch (previousSslSTate) {
                    case user_allowed_always:
                        resultSslStatus = SavedSslState.user_allowed_always;
                        break;
                    default:
                        resultSslStatus = SavedSslState.server_untrusted_requires_prompt;
                        break;
                }
                break;

            case hostname_does_not_match:
                resultSslStatus = SavedSslState.server_hostname_mismatch;
                break;

            default:
                resultSslStatus = SavedSslState.could_not_connect;
                break;
        }

        return new ServerSslState(new Date(), resultSslStatus);
    }

    /**
     * Returns unknown for setup failures (no TLS context, failed init, no default X509 trust
     * manager) and could_not_connect for any IO failure in connect or handshake. The host name is
     * checked before chain trust, so a server with both a wrong name and an untrusted chain
     * reports hostname_does_not_match.
     */
    private static ServerState testSslSite(String host, int port, int timeoutMs) {

        /* Initialize a default SSL context on the TLS protocol. */
        SSLContext sc;
        try {

            // TLSv1.2 is requested from API 16 upward and TLSv1 below it; if that protocol is
            // unavailable, the generic "TLS" is tried once before giving up with unknown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                sc = SSLContext.getInstance("TLSv1.2");
            } else {
                sc = SSLContext.getInstance("TLSv1");
            }
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            try {
                sc = SSLContext.getInstance("TLS");

            } catch (NoSuchAlgorithmException nsae2) {
                nsae2.printStackTrace();
                return ServerState.unknown;
            }
        }

        /* Create the trust manager and call init() */
        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            // Throws for no chain, so the handshake below completes even for self-signed or
            // unknown-CA certificates; whether the chain is trusted is decided later against the
            // default trust store.
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        try {
            // Null key managers and a null random source leave those to the context's defaults;
            // only the accept-any manager above is installed.
            sc.init(null, new TrustManager[] {tm}, null);
        } catch (KeyManagementException kme) {
            kme.printStackTrace();
            return ServerState.unknown;
        }

        SSLSocketFactory factory = sc.getSocketFactory();
        SSLSocket socket;
        try {
            // The socket is created unconnected so that timeoutMs can be applied; it bounds only
            // the connect call, not the handshake.
            socket = (SSLSocket) factory.createSocket();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
            socket.connect(inetSocketAddress, timeoutMs);
            // The explicit handshake makes the session and peer certificates available. An
            // unresolvable host, a refused connection or a failed handshake all surface as
            // IOException and end as could_not_connect.
            socket.startHandshake();
        } catch (IOException ioe1) {
            ioe1.printStackTrace();
            return ServerState.could_not_connect;
        }

        // Matches the host against the names in the server certificate using the Apache
        // browser-compatible host name rules.
        if (!new BrowserCompatHostnameVerifier().verify(host, socket.getSession())) {
            return ServerState.hostname_does_not_match;
        }

        X509Certificate[] serverCerts;
        try {
            // The cast relies on the peer certificates being X.509; a session without verified
            // peer certificates maps to not_trusted.
            serverCerts = (X509Certificate[]) socket.getSession().getPeerCertificates();
        } catch (SSLPeerUnverifiedException spue) {
            spue.printStackTrace();
            return ServerState.not_trusted;
        }

        X509TrustManager x509TrustManager = null;
        /*
         * Retrieves the Certs of the root CA
         */
        TrustManagerFactory trustManagerFactory;
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default CA
            // store.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return ServerState.unknown;
        } catch (KeyStoreException kse) {
            kse.printStackTrace();
            return ServerState.unknown;
        }

        // The first X509TrustManager returned is used; if none exists, the result is unknown
        // rather than not_trusted.
        for (TrustManager tmanager : trustManagerFactory.getTrustManagers()) {
            if (tmanager instanceof X509TrustManager) {

                x509TrustManager = (X509TrustManager) tmanager;
                break;
            }
        }

        if (null != x509TrustManager) {
            try {
                // The auth type is always "RSA" here rather than taken from the session; any
                // CertificateException, such as an expired certificate or an unknown root, maps to
                // not_trusted.
                x509TrustManager.checkServerTrusted(serverCerts, "RSA");
            } catch (CertificateException e) {
                return ServerState.not_trusted;
            }
        } else {
            return ServerState.unknown;
        }

        return ServerState.trusted;
    }

    /**
     * Outcome of one probe, kept private and translated to SavedSslState by getServerTestResults.
     */
    private enum ServerState {
        trusted,
        not_trusted,
        hostname_does_not_match,
        could_not_connect,
        unknown
    }

}
