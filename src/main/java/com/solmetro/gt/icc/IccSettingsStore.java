/*
 * Named settings store with an enabled flag. It supports string and int settings looked up by
 * name, removal by name, an update call taking intent details, and link-key lookup by remote
 * device ID.
 */
package com.solmetro.gt.icc;

public interface IccSettingsStore {
   String getName();

   boolean isEnabled();

   void update(boolean intentAction, String longKeys, int intentDataType, IccIntentInfo intentFlags);

   void remove(String name);

   void putIntSetting(String name, int setting);

   String getStringSetting(String name);

   int getIntSetting(String name);

   String retrieveLinkKey(String remoteDeviceId);
}
