/*
 * Ranks discovered service components so that a preferred one comes first. Each entry records a
 * package and class name, gets a priority from its package prefix and, for one prefix, from
 * whether that package is an active device admin, then reads the package's first install time. The
 * compare method orders entries by descending priority and then ascending install time, and
 * PackageScanner uses it to sort the services it finds.
 */
package com.garrobex.security.mtd.discovery;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.garrobex.security.mtd.context.AppContextProvider;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AppEntry implements Comparator
{
    private String className;
    /**
     * First install time in milliseconds, or 0 when the package cannot be found.
     */
    private long installTime;
    /**
     * Only ever 0, 99, 100 or 101: 100 for a managed prefix, moved by one for the device-admin
     * prefix, otherwise 0.
     */
    private int priority;
    private String packageName;

    /**
     * Leaves every field unset; PackageScanner builds one this way only to use it as the
     * Comparator.
     */
    AppEntry()
    {
    }

    /**
     * packageName has to be assigned first, because both the priority and the install-time lookups
     * read it.
     */
    AppEntry(final String s, final String className) {
        this.packageName = s;
        this.className = className;
        this.applyAdminPriority();
        this.installTime = this.getInstallTime();
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getClassName() {
        return this.className;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        return comparePriority((AppEntry)o, (AppEntry)o2);
    }

    // Managed apps rank high; the MobileFusion client gains or loses a point depending on whether it is an active device admin.
    private void applyAdminPriority() {
        if (this.isManagedApp()) {
            this.priority = 100;
        }
        else {
            this.priority = 0;
        }
        if (this.packageName.startsWith("com.rim.mobilefusion.client")) {
            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager)AppContextProvider.getInstance().getContext().getApplicationContext().getSystemService("device_policy");
            // If the policy service or its admin list is missing, the priority stays at 100 with
            // no adjustment.
            if (devicePolicyManager != null) {
                final List activeAdmins = devicePolicyManager.getActiveAdmins();
                if (activeAdmins != null) {
                    boolean b = false;
                    final Iterator<ComponentName> iterator = (Iterator<ComponentName>)activeAdmins.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getPackageName().startsWith("com.rim.mobilefusion.client")) {
                            b = true;
                            break;
                        }
                    }
                    if (b) {
                        ++this.priority;
                    }
                    else {
                        --this.priority;
                    }
                }
            }
        }
    }

    private boolean isManagedApp() {
        return this.packageName.startsWith("com.solmetro.gcs") || this.packageName.startsWith("com.rim.mobilefusion.client");
    }

    private long getInstallTime() {
        final PackageManager packageManager = AppContextProvider.getInstance().getContext().getPackageManager();
        long firstInstallTime;
        try {
            firstInstallTime = packageManager.getPackageInfo(this.packageName, 4096).firstInstallTime;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            firstInstallTime = 0L;
        }
        return firstInstallTime;
    }

    // Higher priority first; on a tie, the earlier installed app comes first.
    private static int comparePriority(final AppEntry appEntry, final AppEntry appEntry2) {
        // Subtraction cannot overflow because priorities stay between 0 and 101; for example,
        // priorities 101 and 100 give 100 - 101 = -1, so the 101 entry sorts first.
        final int n = appEntry2.priority - appEntry.priority;
        int intValue;
        if (n == 0) {
            // Ties go to the older install; an entry whose package was not found has time 0, so it
            // sorts ahead of others with the same priority.
            intValue = Long.compare(appEntry.installTime, appEntry2.installTime);
        }
        else {
            intValue = n;
        }
        return intValue;
    }
}
