/*
 * Device and process checks: whether this app's process is in the foreground, whether the hardware
 * name matches an emulator, and a fixed short sleep.
 */
package com.solmetro.gt.ndkproxy.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public final class RuntimeChecks
{

    
    /**
     * Returns {@code true} if this is the top application in foreground.
     */
    public static boolean isAppInForeground()
    {
        boolean isApplicationInForeground = false;
        
        final ActivityManager mActivityManager = (ActivityManager) com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        if( (procInfos != null) && ( procInfos.size() > 0 ) ) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos.iterator();
            while( iterator.hasNext() ) {
                ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                // Only a process whose name equals the package name counts, so a secondary process
                // such as "pkg:remote" never matches. A null or empty process list yields false.
                if( ( procInfo.importance ==  ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) &&
                    ( procInfo.processName.equals(com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().getPackageName()))) {
                    isApplicationInForeground = true;
                    break;
                }
            }
        }
        return isApplicationInForeground;
    }

    public static boolean isEmulator()
    {
        // Compares Build.HARDWARE against the two hardware names the Android emulator reports.
        return "goldfish".equals(android.os.Build.HARDWARE) || "ranchu".equals(android.os.Build.HARDWARE);
    }
    
    /**
     * Sleeps for a short period of time 
     */
    public static void pauseBriefly()
    {
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the 100 ms wait early; the stack trace is printed and the method
            // returns normally.
            e.printStackTrace();
        }
        
    }
}
