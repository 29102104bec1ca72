/*
 * Static front for device-ID registration, plus a small table of integer mode constants.
 * registerCallback hands the callback and its diagnostic flag to the singleton of the device-ID
 * manager in another package, so callers never touch that singleton directly.
 */
package com.solmetro.gt.deviceid;

public final class DeviceIdManager {
   public static void registerCallback(DeviceIdCallback callback, boolean withDiagnostic){
      com.garrobex.security.mtd.deviceid2.DeviceIdManager.getInstance().registerCallback(callback, withDiagnostic);
   }

   // Integer-backed enumeration of the two modes.
   public static final class ModeConstants {
      public static final int MODE_PRIMARY = 1;
      public static final int MODE_SECONDARY = 2;

      /**
       * Lists both mode values in one place.
       */
      private static final int[] MODE_VALUES = new int[]{MODE_PRIMARY, MODE_SECONDARY};

      protected ModeConstants() {}
   }
}
