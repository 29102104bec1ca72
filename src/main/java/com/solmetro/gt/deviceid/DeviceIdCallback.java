/*
 * Callback contract that receives a device ID together with a diagnostic string.
 */
package com.solmetro.gt.deviceid;

public interface DeviceIdCallback {
   void onDeviceID(String deviceId, String diagnosticString);
}
