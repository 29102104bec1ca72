/*
 * Logs at level 14 and returns a new LegacyDeviceId, with no mode or state; the factory builds it
 * for non-system users below API 26.
 */
package com.garrobex.security.mtd.deviceid;

import com.garrobex.security.mtd.deviceid2.DeviceIdResult;
import com.garrobex.security.mtd.deviceid2.LegacyDeviceId;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class LegacyDeviceIdControlImpl implements DeviceIdControl {
   @Override
   public final DeviceIdResult getControl() {
      GTLog.logMessage(14,
              "GTDeviceID::DeviceIDControl::DeviceIDControlImpl_Android_Legacy()\n");
      return new LegacyDeviceId();
   }
}
