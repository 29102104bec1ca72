/*
 * Wraps one probe for an executor. An https URL, matched case-insensitively, gets the
 * trusted-enterprise HTTPS probe with the 20000 ms default timeout, and any other protocol gets
 * the HTTP probe. A fresh analyzer is created per call.
 */
package com.hp.epe.security.network;

import java.net.URL;
import java.util.concurrent.Callable;

class VerifySslCallable implements Callable<SslType> {

    private URL target;

    public VerifySslCallable (URL target) {
        this.target = target;
    }

    @Override
    public SslType call() throws Exception {
        if (target.getProtocol().equalsIgnoreCase("https"))
            return new SslAnalyzerImpl().tryHTTPSConnection(target, SslAnalyzer.DEFAULT_TIMEOUT, true);
        else
            return new SslAnalyzerImpl().tryHTTPConnection(target);
    }
}
