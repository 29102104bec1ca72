/*
 * Callback interface for an ICC message source; IccSender2.sendMessage accepts an implementation.
 * Its three methods receive status acknowledgements, requests as IccIntValue pairs, and the
 * payload together with its MIME type, security flag, speed and tag.
 */
package com.solmetro.gt.icc;

public interface IccMessageHandler
{
    /**
     * Acknowledgement from receiving party
     * @param method Method name
     * @param status New Status
     */
    void onStatus(String method, int status);

    /**
     * Request from receiving party
     *
     * @param method Method value
     * @param status Status value
     */
    void onRequest(IccIntValue method, IccIntValue status);

    /**
     * ICC message object which gets delivered to the recipient.
     *
     * @param payload     Actual ICC message content
     * @param mimeType    MimeType of the message
     * @param isSecurable true for ICC messages to be delivered with security applied
     * @param speed       ICC payload delivery speed
     * @param tag         ICC tag string
     */
    void onPayload(byte[] payload, final String mimeType, boolean isSecurable, int speed, final String tag);

}
