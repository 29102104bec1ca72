/*
 * Inter-device session that connects, then sends messages, control and data name/value pairs, or
 * requests tied to a peer session; it also acts as a ValidationCallback.
 */
package com.solmetro.gt.icc;

public interface IccInterDeviceSession extends com.solmetro.gt.interdevice_icc.ValidationCallback {
   void connect();

   void sendMessage(IccMessage message) throws IccGeneralException;

   void sendControl(String name, String value);

   void sendData(String name, String value);

   void sendRequest(IccPeerSession session) throws IccGeneralException;
}
