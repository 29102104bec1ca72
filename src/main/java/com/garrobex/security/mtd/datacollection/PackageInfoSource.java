/*
 * Base for sensors that describe installed packages. prepare stores the PackageManager from the
 * given context, and getPackageDetails turns a package name into a map of path, name, version
 * name, version code and system flag, so prepare must run first.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.util.HashMap;

abstract class PackageInfoSource extends AbstractSensor {
    PackageManager packageManager;

    @Override
    public void prepare(final Context context) throws Exception {
        ExceptionLogger.logError(new Throwable(), "DCBA", "");
        super.prepare(context);
        packageManager = context.getPackageManager();
    }

    /**
     * If the package is not found, the lookup throws before any put, so an empty map is returned.
     */
    final HashMap<String, Object> getPackageDetails(String basePath) {
        ExceptionLogger.logError(new Throwable(), "DCBA", "");
        HashMap<String, Object> entry = new HashMap<>();
        try {
            PackageInfo info = packageManager.getPackageInfo(basePath, 0);

            ApplicationInfo applicationInfo = info.applicationInfo;

            entry.put(ReportKeys.applicationPathKey, applicationInfo.sourceDir);

            entry.put(ReportKeys.applicationPackageKey, basePath);
            entry.put(ReportKeys.applicationPackageVersionKey, info.versionName);
            entry.put(ReportKeys.applicationPackageVersionCodeKey, info.versionCode);
            // Masks the flags with FLAG_SYSTEM, storing true for apps installed in the system
            // image.
            entry.put(ReportKeys.isSystemApplicationKey, (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("DCBA", "", e);
        }
        return entry;

    }

}
