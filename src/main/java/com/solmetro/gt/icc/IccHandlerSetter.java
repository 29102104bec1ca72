/*
 * Installs an IccPeerVerifier and sends an action with an int code and two strings.
 */
package com.solmetro.gt.icc;

public interface IccHandlerSetter {
   void setVerifier(IccPeerVerifier verifier) throws IccGeneralException;

   void send(String action, int code, String value, String extra) throws ICCException;
}
