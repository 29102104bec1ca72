/*
 * Chooses which device id control to build and returns that control's result. The choice depends
 * on the caller's mode, on whether the app context belongs to the system user, and on the Android
 * API level. getDeviceId calls createControl, which asks resolveDeviceIdType for an enum value and
 * maps it to a control object. The resolved type is logged before it is returned, and no state is
 * kept between calls.
 */
package com.garrobex.security.mtd.deviceid;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.deviceid2.DeviceIdResult;
import com.garrobex.security.mtd.deviceidsource.DeviceIdResolver;
import com.solmetro.gt.deviceid.DeviceIdManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Create the correct variant of the device id control object and return it.
 */

public final class DeviceIdControlFactory {

   private enum DeviceIdType {
      LegacyDeviceId,
      BBDDeviceId,
      BBDDeviceId_LegacyDeviceId

   }


   /**
    * Starts from BBDDeviceId, and the non-system-user check runs last so it overrides the first
    * one. For example, a non-system user on API 30 gets BBDDeviceId_LegacyDeviceId whatever the
    * mode, and on API 25 gets LegacyDeviceId.
    */
   private static DeviceIdType resolveDeviceIdType(int mode)
   {

      boolean isUser0 = DeviceIdResolver.isSystemUser2(AppContextProvider.getInstance().getContext());

      DeviceIdType deviceIDType = DeviceIdType.BBDDeviceId;


      // Only a MODE_PRIMARY call for the system user at API 28 or below switches to the combined
      // type; at API 29 and above it stays BBDDeviceId.
      if(mode == DeviceIdManager.ModeConstants.MODE_PRIMARY && isUser0)
      {

         if(android.os.Build.VERSION.SDK_INT <=28)
         {
            deviceIDType = DeviceIdType.BBDDeviceId_LegacyDeviceId;
         }
      }

      if(!isUser0)
      {
         if(android.os.Build.VERSION.SDK_INT >=26)
         {
            deviceIDType = DeviceIdType.BBDDeviceId_LegacyDeviceId;
         }
         else
            deviceIDType=DeviceIdType.LegacyDeviceId;
      }



      GTLog.logMessage(14,
              "GTDeviceID::DeviceIDControl::isUser0 =" + isUser0 + " API level = " + android.os.Build.VERSION.SDK_INT + " DeviceIDType = "+deviceIDType+"\n");

      return deviceIDType;
   }

   public static DeviceIdResult getDeviceId(int mode)
   {
      DeviceIdControlFactory obj = new DeviceIdControlFactory();
      return obj.createControl(mode).getControl();
   }

   private static DeviceIdControl createControl(int mode) {
      DeviceIdType deviceIDType = resolveDeviceIdType(mode);

      // BBDDeviceId_LegacyDeviceId maps to MODE_PRIMARY, so BbdDeviceIdControlImpl returns its
      // legacy result, while BBDDeviceId maps to MODE_SECONDARY.
      switch (deviceIDType) {
         case BBDDeviceId:
            return new BbdDeviceIdControlImpl(DeviceIdManager.ModeConstants.MODE_SECONDARY);

         case BBDDeviceId_LegacyDeviceId:
              return new BbdDeviceIdControlImpl(DeviceIdManager.ModeConstants.MODE_PRIMARY);

         case LegacyDeviceId:
            return new LegacyDeviceIdControlImpl();

         default:
            return new BbdDeviceIdControlImpl(DeviceIdManager.ModeConstants.MODE_SECONDARY);
      }

   }
}
