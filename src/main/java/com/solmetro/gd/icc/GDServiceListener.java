/*
 * Callbacks for incoming service requests: the announcement of attachments, each attachment file,
 * the request itself with the requestID that a reply needs, and confirmation that a message was
 * sent.
 */
package com.solmetro.gd.icc;

/**
 * Receives the requests that other container applications send to this application's services.
 */
public interface GDServiceListener {

    void onReceivingAttachments(String application, int expectedSize, String service);

    void onReceivingAttachmentFile(String application, String service, long size, String path);

    void onReceiveMessage(String application, String service, String version, String method,
                          Object data, String[] dataKeys, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);
}
