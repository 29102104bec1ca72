/*
 * Offers two ways to send an ICC message. The handler form fails with IccGeneralException, and the
 * URI string form fails with ICCException.
 */
package com.solmetro.gt.icc;

public interface IccSender2
{

    /**
     * Sends an ICC message provided by the given handler.
     *
     * @param handler message instance provided by the sending application
     * @throws IccGeneralException ICC sending errors
     */
    void sendMessage(IccMessageHandler handler) throws IccGeneralException;

    /**
     * Sends an ICC message described by the given URI.
     *
     * @param iioURI parameters of the message to be sent
     * @throws ICCException ICC sending errors
     */
    public void sendMessage(final String iioURI) throws ICCException;
}
