/*
 * Installs an IccPolicyChecker and sends an action with an int code and a string value.
 */
package com.solmetro.gt.icc;

public interface IccSecurityHandler {
   void setPolicyChecker(IccPolicyChecker checker) throws IccGeneralException;

   void send(String action, int code, String value) throws ICCException;
}
