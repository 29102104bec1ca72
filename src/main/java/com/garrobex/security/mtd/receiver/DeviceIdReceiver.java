/*
 * Receives a broadcast that carries a device-ID object under the extra "DeviceIDObject" and
 * forwards only its ID string, together with this receiver, to the shared DeviceIdManager.
 */
package com.garrobex.security.mtd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.security.mtd.deviceid2.DeviceIdManager;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class DeviceIdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GTLog.logMessage(16, "GTDeviceID::DeviceIDReceiver::onReceive \n");
		BBDDeviceIDObject devIDObj = intent.getParcelableExtra("DeviceIDObject");
		DeviceIdManager.getInstance().onBroadcast(devIDObj.getDeviceId(), this);
	}
}
