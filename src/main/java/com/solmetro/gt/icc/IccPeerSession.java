/*
 * Settings store for a peer session, adding key/value access, a connection check, disconnect and
 * reset.
 */
package com.solmetro.gt.icc;

public interface IccPeerSession extends IccSettingsStore {
   String getValue(String key);

   void setValue(String key, String value);

   void disconnect();

   boolean isConnected();

   void reset();
}
