package com.garrobex.security.mtd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 Methods to enumerate application packages installed on the device.
 */
final class InstalledPackages {

    /** Builds a list of {@link InstalledPackage} tuples of
     elements representing the installed packages on the device.
     The list also contains system packages.
     @param context where is required to access PackageManager.
     @return list of system or built-in packages. */
    static List<InstalledPackage> listInstalledPackages(final Context context) {
        // Order follows PackageManager. The result is empty if nothing is reported.
        List<InstalledPackage> pkgs = new ArrayList<>();
        // Flag 0 requests basic PackageInfo only, without signatures or components.
        for (final PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
            final InstalledPackage pkg = new InstalledPackage();

            pkg.sourceDir = pi.applicationInfo.sourceDir;
            pkg.packageName = pi.packageName;
            pkg.versionName = pi.versionName;
            pkg.versionCode = pi.versionCode;
            // Only the FLAG_SYSTEM bit is tested; all other flag bits are ignored.
            pkg.systemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            pkgs.add(pkg);
        }
        return pkgs;
    }
}
