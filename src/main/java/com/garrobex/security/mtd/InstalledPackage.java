package com.garrobex.security.mtd;

/** This expanded tuple details information about an installed package. */
final class InstalledPackage {
    /** the full path to the APK file */
    String sourceDir;

    /** Package name, e.g. com.android.phone */
    String packageName;

    String versionName;
    int versionCode;

    /**
     * True when the package has ApplicationInfo.FLAG_SYSTEM set.
     */
    boolean systemApp;
}
