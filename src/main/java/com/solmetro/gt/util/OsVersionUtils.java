package com.solmetro.gt.util;

import android.os.Build;

/**
 * Convenience class with methods related to information about OS version/platform
 */
public final class OsVersionUtils
{
    /**
     * Reports whether current platform is Android 10 or newer
     * @return {@code true} if platform is Android 10 or newer
     */
    private static boolean isAndroid10OrNewer()
    {
        // Either the release string "10" or an SDK level above P is taken as Android 10 or newer
        return Build.VERSION.RELEASE.startsWith("10") || Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * Reports whether OS/device is Android 10 or newer, or MIUI, and so requires the work around
     */
    public static boolean needsCompatibilityWorkaround()
    {
        // Because of short-circuit evaluation, getprop is only run when the version test fails.
        return isAndroid10OrNewer() || (MiuiChecker.getInstance().isMiui());
    }
}
