/*
 * Callbacks for the replies to this application's requests and for the sending of each request.
 */
package com.solmetro.gd.icc;

/**
 * Receives the replies to the requests that GDServiceClient sends.
 */
public interface GDServiceClientListener {

    /**
     * @param params the reply's result, or a GDServiceError when the request failed
     */
    void onReceiveMessage(String application, Object params, String[] attachments, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);
}
