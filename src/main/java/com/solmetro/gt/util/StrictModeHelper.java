package com.solmetro.gt.util;

import android.os.Looper;
import android.os.StrictMode;

public final class StrictModeHelper
{
	/**
	 * Singleton instance 
	 */
	private static StrictModeHelper instance = null;
	
	/**
	 * Saved thread policy to be restored 
	 */
	private static StrictMode.ThreadPolicy threadPolicy;
	
	/**
	 * Saved VM policy to be restored 
	 */
	private static StrictMode.VmPolicy vmPolicy;
	
	private StrictModeHelper() {}

	/**
	 * Get single instance of class 
	 */
	public static StrictModeHelper getInstance()
	{
		// Both policies are captured once, on the first call and for the calling thread. Every
		// later restore returns to those values.
		if (instance == null)
		{
			instance = new StrictModeHelper();
			threadPolicy = StrictMode.getThreadPolicy();
			vmPolicy = StrictMode.getVmPolicy();
		}
		
		return instance;
	}

	/**
	 * Change the StrictMode thread policy to permit disk reads when called on the main thread.
	 */
 	public static void permitDiskReads2()
	{
		StrictMode.ThreadPolicy policy;
		
 		if (Looper.myLooper() == Looper.getMainLooper())
 		{
 			 // The new policy replaces the current one rather than adding disk reads to it. Other
 			 // threads are left unchanged.
 			 policy = new StrictMode.ThreadPolicy.Builder().permitDiskReads().build();
 			 StrictMode.setThreadPolicy(policy);
 		}
	}
  
 	/**
 	 * Sets the VM policy to LAX mode
 	 */
	public static void setLaxVmPolicy()
	{
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}
  
	/**
	 * Restore StrictMode thread policy 
	 */
	public static void restoreThreadPolicy()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// Restores the thread policy saved by the first getInstance call, even if the policy
			// was changed after that.
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}
  
	/**
  	 * Restore StrictMode VM policy
 	 */
	public static void restoreVmPolicy()
	{
 		StrictMode.setVmPolicy(vmPolicy);
 	}
}
