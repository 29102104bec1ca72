/*
 * Holds two caller-supplied Apache DefaultHttpClient instances, the standard one and the one
 * passed as trustAllCertsHttpClient, and hands each back unchanged from its getter; it neither
 * creates, configures nor closes them.
 */
package com.hp.ttauthlib.network;

import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;

public class HttpClientConnection {

    DefaultHttpClient mStandardHttpClient;
    DefaultHttpClient mTrustAllCertsHttpClient;

    public HttpClientConnection(DefaultHttpClient defaultHttpClient, DefaultHttpClient trustAllCertsHttpClient) {
        mStandardHttpClient = defaultHttpClient;
        mTrustAllCertsHttpClient = trustAllCertsHttpClient;
    }

    public DefaultHttpClient getStandardHttpClient() {
        return mStandardHttpClient;
    }

    public DefaultHttpClient getTrustAllCertsHttpClient() {
        return mTrustAllCertsHttpClient;
    }

}
