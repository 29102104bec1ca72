/*
 * Probes a server URL and turns the resulting SslType into a timestamped ServerSslState.
 * Subclasses supply the actual HTTPS and HTTP probes, and getServerTestResults runs the HTTPS
 * probe and maps its outcome through fulfillSslState. Shared static helpers build the
 * version-check path and resolve default ports.
 */
package com.hp.epe.security.network;

import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.net.URL;
import java.util.Date;

public abstract class SslAnalyzer {

    public static final int DEFAULT_TIMEOUT = 20000;


    public ServerSslState getServerTestResults (URL url, int timeout, boolean trustedEnterprise) {
        SslType sslType = tryHTTPSConnection(url, timeout, trustedEnterprise);
        return fulfillSslState(sslType);
    }


    public static String getVersionPath(URL url) {

        // An empty path gives "/gd/version/". A path containing "gd" has "/gd" replaced, so "/gd"
        // becomes "/gd/version/". Any other URL returns getFile, which is the path plus any query.
        if (url.getPath() == null || url.getPath().isEmpty())
            return "/gd/version/";

        String path = url.getFile();
        if (url.getPath().contains("gd")) {
            path = url.getPath().replace("/gd", "/gd/version/");
        }
        return path;
    }

    public abstract SslType tryHTTPSConnection(URL url, int timeout, boolean trustedEnterprise) ;

    public abstract SslType tryHTTPConnection(URL url);

    private ServerSslState fulfillSslState(SslType sslType) {

        SavedSslState savedState;
        // Both certificate errors collapse to hostname mismatch, and plain http and self-signed
        // both map to allowed-always. Anything else, including unknown, becomes could_not_connect.
        switch (sslType) {
            case https_trusted:
                savedState = SavedSslState.server_trusted_no_prompt;
                break;

            case https_certificate_invalid:
            case https_hostname_does_not_match:
                savedState = SavedSslState.server_hostname_mismatch;
                break;

            case http:
            case https_self_signed:
                savedState = SavedSslState.user_allowed_always;
                break;

            case unknown:
            case could_not_connect:
            default:
                savedState = SavedSslState.could_not_connect;
                break;
        }

        return new ServerSslState(new Date(), savedState);
    }

    protected static int getPort(URL url) {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }

}
