package com.garrobex.security.mtd.deviceid;

import com.garrobex.security.mtd.deviceid2.DeviceIdResult;

/**
 * Each supported variant of the device id has its own implementation of this interface.
 */
interface DeviceIdControl {
   /**
    * Builds the device id result for this variant. The factory calls it once per lookup.
    */
   public DeviceIdResult getControl();
}
