/*
 * Each call names which of two HTTP clients to use: the standard one or the one that accepts every
 * certificate. Timeouts are set per client in milliseconds, and execute reports network failures
 * as IOException.
 */
package com.hp.ttauthlib;

import com.hp.ttauthlib.AccessControlServiceCommunication.HttpClientType;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * Sends the access-control requests with the standard or the trust-all client.
 */
public interface IAccessControlServiceCommunication {

    void setConnectionTimeout(int timeoutInMilis, HttpClientType type);

    void setSocketTimeout(int timeoutInMilis, HttpClientType type);

    HttpResponse execute(HttpUriRequest request, HttpClientType type) throws IOException;
}
