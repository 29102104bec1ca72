/*
 * Callback through which a bound service's device-ID object is delivered.
 */
package com.garrobex.security.mtd.deviceidclient;

import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

public interface DeviceIdListener {
    void onDeviceIdReceived(BBDDeviceIDObject deviceIdObject);
}
