package com.garrobex.security.mtd.wear;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gd.utils.InitChecker;
import com.solmetro.gt.interdevice_icc.InterDeviceHardwareAdaptor;

/** Checks the application manifest for the entries needed by the wearable support. */

public final class WearManifestChecker
{
	/**
	 * Check to see if InterDevice Communication between device and wear
	 * is possible.
	 * @return TRUE when InterDevice Communication is possible or FALSE
	 * in case of any failure.
	 */
	public static boolean isInterDeviceEnabled()
	{
		return InterDeviceHardwareAdaptor.getInstance().isWearableFrameworkSupported2();
	}
	
	/**  Validate that the version of google playservices included includes needed functionality */
	
	public static void checkGooglePlayServices()
	{
		final String gApp = AppContextProvider.getInstance().getContext().getPackageName();
		
		// This runs outside the try block, so anything it throws reaches the caller instead of
		// being logged.
		checkWearService(gApp);
		
		try
		{
			PackageManager manager = AppContextProvider.getInstance().getContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(gApp, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
			Bundle data = info.applicationInfo.metaData;
			boolean isSet = false;
			int version = 0;
			Object value;
			// If the tag holds a non-integer value, the cast below throws, and the catch logs it
			// as a manifest error.
			if (data != null && (value = data.get("com.google.android.gms.version")) != null) 
			{
					isSet = true;
					version = (Integer) value;
			}
			
			// A missing tag leaves version at 0, so the minimum-version error below is logged as
			// well.
			if (!isSet)
			{
				String error = "GooglePlayServices metadata tag 'com.google.android.gms.version' not included in AndroidManifest.xml ";
				InitChecker.logError(error); 
			}	
			
			// Verify version
			if (version < 7327000)
			{
				String error = "GooglePlayServices Library not above minimum required version for GDWearableFramework.Minimum required version is 7.3 (7327000)  Please update";
				InitChecker.logError(error);
			}
		}
		catch (Exception ex)
		{
			// Failures are only logged, and the method always returns normally to the caller.
			InitChecker.logError("Error in AndroidManifest.xml: " + ex.getMessage());
		}
	}
	
	/**
	 * The service must be declared under exactly this name and be exported. A declared but
	 * non-exported entry is reported as missing.
	 */
	private static void checkWearService(String appName)
	{
		final String expected = "com.solmetro.gt.wearsupport.GTWearInterDeviceListenService";
		boolean found = false;
		
		PackageManager manager = AppContextProvider.getInstance().getContext().getPackageManager();		
		
		PackageInfo info = null;
		
		try 
		{
			info = manager.getPackageInfo(appName, PackageManager.GET_SERVICES);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			//can't happen
		}
		
		final ServiceInfo[] serviceArray = info.services;
		
		// an application without any declared services has no service array
		if (serviceArray != null)
		{
			for (ServiceInfo si : serviceArray)
			{
				if (si.name.equals(expected))
				{
					if (si.exported)
						found = true;
				}
			}
		}
		
		if (!found)
		{
			InitChecker.logError("Component " + 
					expected + 
					" missing from App AndroidManifest. As this GD application" +
					"includes the com.google.android.gms.wearable APIs it must also include the corresponding GD Manifest definitions. " + 
					"In the GD" +
					"handheld application ensure the /handheld/gd_wear_support library project is included in GD application");		
		}
	}
}
