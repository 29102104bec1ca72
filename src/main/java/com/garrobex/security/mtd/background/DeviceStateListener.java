/*
 * Callbacks invoked when the device is locked or unlocked.
 */
package com.garrobex.security.mtd.background;

public interface DeviceStateListener {

	void onDeviceLocked();
	void onDeviceUnlocked();

}
