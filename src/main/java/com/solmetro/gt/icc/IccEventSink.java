/*
 * Sends a status made of six strings and installs the ActivationClientListener that receives
 * activation events.
 */
package com.solmetro.gt.icc;

public interface IccEventSink {
   void sendStatus(String longKeys, String dataType, String componentClass, String appId, String componentActivity, String category) throws ICCException;

   void setActivationListener(ActivationClientListener listener) throws IccGeneralException;
}
