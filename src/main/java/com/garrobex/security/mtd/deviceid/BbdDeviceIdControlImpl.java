/*
 * Returns one of two device id result objects, chosen by the mode given at construction:
 * MODE_SECONDARY yields a BbdDeviceId and any other mode yields a BbdLegacyDeviceId, and each
 * choice is logged at level 14.
 */
package com.garrobex.security.mtd.deviceid;

import com.garrobex.security.mtd.deviceid2.BbdDeviceId;
import com.garrobex.security.mtd.deviceid2.BbdLegacyDeviceId;
import com.garrobex.security.mtd.deviceid2.DeviceIdResult;
import com.solmetro.gt.deviceid.DeviceIdManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class BbdDeviceIdControlImpl implements DeviceIdControl {

   private int variant;
   public BbdDeviceIdControlImpl(int mode) {
      this.variant=mode;
   }

   @Override
   public final DeviceIdResult getControl() {

      // Only an exact match with MODE_SECONDARY picks the plain result, so MODE_PRIMARY or any
      // other value takes the legacy branch.
      if(variant == DeviceIdManager.ModeConstants.MODE_SECONDARY) {
         GTLog.logMessage(14,
                 "GTDeviceID::DeviceIDControl::DeviceIDControlImpl_Android_BBDDeviceID()\n");
         return new BbdDeviceId();
      }
      else{
         GTLog.logMessage(14,
                 "GTDeviceID::DeviceIDControl::DeviceIDControlImpl_Android_BBDDeviceID_LegacyDeviceID()\n");
         return  new BbdLegacyDeviceId();
      }
   }
}
