package com.garrobex.security.mtd.deviceid3;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Helper class for storing the device ID in Android's shared preferences.
 *
 * Some information on the storing will also get saved for debugging.
 *
 */
public final class DeviceIdStore{

	/**
	 * Unlike readDeviceId and clearDeviceId, this does not check for a null context.
	 */
	public static void storeDeviceId(String deviceId, String debugInfo) {

		SharedPreferences sharedPref =
			AppContextProvider.getInstance().getContext().getSharedPreferences(
			"com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("GT_DEVICE_ID", deviceId);
		editor.putString("GT_DEBUG_INFO_KEY", debugInfo);
		// apply writes asynchronously, so the value may not be on disk yet when this returns.
		editor.apply();

		GTLog.logMessage(16,
						 "GTDeviceID::DeviceIDStore::storeDeviceIdToSharedPref: " + deviceId + " from " + debugInfo);
	}

	public static String readDeviceId() {

		// Stays empty, never null, when there is no context or no stored ID.
		String result = "";

		Context context = AppContextProvider.getInstance().getContext();
		if (context != null) {
			SharedPreferences sharedPref =
				context.getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);

			result = sharedPref.getString("GT_DEVICE_ID", "");
			GTLog.logMessage(16,
							 "GTDeviceID::DeviceIDStore::readDeviceIdFromSharedPref(): " + result + "\n");

			String debugInfo = sharedPref.getString("GT_DEBUG_INFO_KEY", "");
			if (!debugInfo.isEmpty()) {
				GTLog.logMessage(14,
								 "GTDeviceID::DeviceIDStore::DeviceId Origin: " + debugInfo + "\n");
			}
		}

		return result;
	}

  /**
   * This function performs additional clean up in an attempt to remove all traces
   * of the DeviceId from the system.
   */
	public static void clearDeviceId() {

		GTLog.logMessage(16, "GTDeviceID::DeviceIDStore::removeDeviceIdFromSharedPref() ");
		Context context = AppContextProvider.getInstance().getContext();

		if (context != null) {

			SharedPreferences sharedPref =
				context.getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove("GT_DEVICE_ID");
			editor.remove("GT_DEBUG_INFO_KEY");
			editor.remove("GT_DEVICE_ID_IN_USE"); // Doesn't store here but ensure it is removed.
			// commit blocks until written, so the removal completes before the file is deleted
			// below.
			editor.commit();

			// Removes the preferences file itself, not just its keys.
			context.deleteSharedPreferences("com.solmetro.gt.deviceid");
		}
	}
}
