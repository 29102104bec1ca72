/*
 * Operations shared by the manager and the ID controls: start a request with a callback, accept a
 * broadcast ID, and clear the stored ID.
 */
package com.garrobex.security.mtd.deviceid2;

import com.garrobex.security.mtd.receiver.DeviceIdReceiver;
import com.solmetro.gt.deviceid.DeviceIdCallback;

public interface DeviceIdResult {

    void registerCallback(DeviceIdCallback callback, boolean flag);
    void onBroadcast(String broadcastId, DeviceIdReceiver deviceIdReceiver);
    void clear();

}
