/*
 * Sends Apache HttpClient requests through one of two clients held by an HttpClientConnection, and
 * tunes their timeouts. In every method the HttpClientType argument picks which client is used.
 */
package com.hp.ttauthlib;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.hp.ttauthlib.network.HttpClientConnection;

import java.io.IOException;

public class AccessControlServiceCommunication implements IAccessControlServiceCommunication {

    HttpClientConnection mHttpClient;

    public AccessControlServiceCommunication(HttpClientConnection httpClienConnection) {
        super();
        mHttpClient = httpClienConnection;
    }

    @Override
    public void setConnectionTimeout(int timeoutInMilis, HttpClientType type) {
        // The values go into the chosen client's params under the HttpClient parameter names for
        // connect and socket timeouts, in milliseconds. A null type leaves both clients unchanged.
        if (type == HttpClientType.STANDARD_CLIENT) {
            mHttpClient.getStandardHttpClient().getParams().setParameter("http.connection.timeout", timeoutInMilis);
        } else if (type == HttpClientType.TRUST_ALL_CLIENT) {
            mHttpClient.getTrustAllCertsHttpClient().getParams().setParameter("http.connection.timeout", timeoutInMilis);
        }
    }

    @Override
    public void setSocketTimeout(int timeoutInMilis, HttpClientType type) {
        if (type == HttpClientType.STANDARD_CLIENT) {
            mHttpClient.getStandardHttpClient().getParams().setParameter("http.socket.timeout", timeoutInMilis);
        } else if (type == HttpClientType.TRUST_ALL_CLIENT) {
            mHttpClient.getTrustAllCertsHttpClient().getParams().setParameter("http.socket.timeout", timeoutInMilis);
        }
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpClientType type) throws IOException {
        HttpResponse httpResponse = null;
        // A null type matches neither branch, so the method returns null without sending anything.
        if(type == HttpClientType.STANDARD_CLIENT){
            httpResponse = mHttpClient.getStandardHttpClient().execute(request);
        }else if(type == HttpClientType.TRUST_ALL_CLIENT){
            httpResponse = mHttpClient.getTrustAllCertsHttpClient().execute(request);
        }
        return httpResponse;
    }
    
    public enum HttpClientType{
        STANDARD_CLIENT,
        TRUST_ALL_CLIENT
    }

}
