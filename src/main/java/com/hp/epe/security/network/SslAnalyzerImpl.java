/*
 * Implements the probes. The HTTPS probe first tries a fully verified connection and, on a
 * SocketException, retries without certificate checks to tell a trusted server from a self-signed
 * one. In trusted-enterprise mode and for HTTP, the probe is a GET to the version path built by
 * returnCheckVersion, judged by canCheckEpe on a 200 status. Otherwise it is only a secure socket
 * connect to host and port. Every failure ends as could_not_connect rather than an exception.
 */
package com.hp.epe.security.network;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.gd.net.GDSocket;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;

public class SslAnalyzerImpl extends SslAnalyzer {

    public SslAnalyzerImpl() {
    }


    @Override
    public SslType tryHTTPSConnection(URL url, int timeout, boolean trustedEnterprise) {
        // Trusted-enterprise mode requires the version endpoint to answer 200, not just a
        // completed handshake.
        if (trustedEnterprise) {
            Log.d(Constants.LOG_TAG, "::entering ssl type routine");
            HttpGet httpGet = returnCheckVersion("https",url);
            if (httpGet == null) return SslType.could_not_connect;
            try {
                Log.d(Constants.LOG_TAG, "::entering ssl trusted");
                // A verified GET with a non-200 status reports could_not_connect. Only a
                // SocketException leads to the unverified retry, and other IOExceptions end at the
                // outer catch.
                if (canCheckEpe(true, httpGet))
                    return SslType.https_trusted;
                else
                    return SslType.could_not_connect;
            } catch (SocketException e) {
                Log.d(Constants.LOG_TAG, "::ssl trusted failed");
                try {
                    // The same HttpGet is sent again with host and peer checks off. Success means
                    // the server answers but its certificate did not verify, which is reported as
                    // self-signed.
                    if (canCheckEpe(false, httpGet))
                        return SslType.https_self_signed;
                    else
                        return SslType.could_not_connect;
                }
                catch (IOException ioe) {
                    Log.e(Constants.LOG_TAG, "::IOException while trying self signed ::" + ioe.getMessage(), ioe);
                    return SslType.could_not_connect;
                }
            } catch (IOException ioe) {
                Log.e(Constants.LOG_TAG, "::IOException while trying SSL connection::" + ioe.getMessage(), ioe);
                return SslType.could_not_connect;
            }
        }
        else {
            GDSocket socket=null;
            Log.d(Constants.LOG_TAG, "::entering ssl type routine");
            try {
                Log.d(Constants.LOG_TAG, "::entering ssl trusted");
                // Outside trusted-enterprise mode, success is just a secure socket connect within
                // timeout, and no request is sent.
                socket = new GDSocket(true);
                socket.connect(url.getHost(), getPort(url), timeout);
                socket.close();
                return SslType.https_trusted;
            }
            catch (SocketException e)
            {
                Log.d(Constants.LOG_TAG, "::ssl trusted failed");
                try{
                    socket = new GDSocket(true);
                    // Second attempt with peer verification disabled. If it connects, the first
                    // failure is read as a certificate problem and reported as self-signed.
                    socket.disablePeerVerification();
                    socket.connect(url.getHost(), getPort(url), timeout);
                    socket.close();
                    return SslType.https_self_signed;

                } catch (IOException ioe) {
                    Log.e(Constants.LOG_TAG, "::IOException while trying SSL connection::will try http::" + ioe.getMessage(), ioe);
                    return SslType.could_not_connect;
                }
            }
            catch (IOException ioe1)
            {
                Log.e(Constants.LOG_TAG, "::IOException while trying SSL connection::try http::" + ioe1.getMessage(), ioe1);
                return SslType.could_not_connect;
            }
        }
    }

    @Override
    public SslType tryHTTPConnection(URL url) {
        Log.d(Constants.LOG_TAG, "::entering http type routine");
        // A 200 from the version path over plain http reports http, and any other status or IO
        // error gives could_not_connect.
        HttpGet httpget = returnCheckVersion("http", url);
        if (httpget == null)
            return SslType.could_not_connect;

        try {
            if (canCheckEpe(false, httpget))
                return SslType.http;
            else
                return SslType.could_not_connect;
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "::IOException during http::return could not connect::" + e.getMessage(), e);
            return SslType.could_not_connect;
        }
    }

    private HttpGet returnCheckVersion(String scheme, URL url) {

        Log.d(Constants.LOG_TAG, "::entering http type routine::prepare HttpGet");
        HttpGet httpget=null;
        URL temp = null;
        try {
            temp = new URL(scheme, url.getHost(), url.getPort(), getVersionPath(url));
            httpget = new HttpGet(temp.toURI());
        } catch (MalformedURLException e) {
            Log.e(Constants.LOG_TAG, "::https connection failed due bad URL::" + url);
            return null;

        } catch (URISyntaxException e) {
            Log.e(Constants.LOG_TAG, "::https connection failed due bad URL::" + temp);
            return null;
        }
        return httpget;
    }

    private boolean canCheckEpe(boolean verifyHost, HttpGet httpget) throws IOException {

        HttpResponse httpResponse;
        GDHttpClient httpclient = new GDHttpClient();
        // Socket read timeout of 300000 ms, five minutes, set on this client regardless of the
        // probe's timeout argument.
        httpclient.getParams().setParameter("http.socket.timeout", 300000);
        if (!verifyHost) {
            // Turns off both hostname and certificate checks, so a server with a self-signed or
            // mismatched certificate can still answer.
            httpclient.disableHostVerification();
            httpclient.disablePeerVerification();
        }
        httpResponse = httpclient.execute(httpget);
        // A new client is made per call, and its connections are released once the response is in
        // hand.
        httpclient.getConnectionManager().shutdown();
        // Only an exact 200 counts, so a redirect such as 301 or an error such as 404 is treated
        // as unreachable.
        return (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == 200);
    }
}
