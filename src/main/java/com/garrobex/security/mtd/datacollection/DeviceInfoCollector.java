/*
 * Gathers device, OS, application and permission details once and hands them to
 * DeviceInitializer.setupDeviceInfo. getInstance builds one lazily created instance. Its
 * constructor sets sensorId, probes for the GDAndroid class into the static gdPresent flag and
 * creates the DeviceInitializer held in reporter2. All the work happens in prepare, which calls
 * collect with the application context from AppContextProvider; scan and onFinish are empty.
 * collect calls reporter2.initNative before reading anything, logs each value through
 * ExceptionLogger, and reportDeviceInfo forwards the values only when isGoodEnabled returns false.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.nativebridge.DeviceInitializer;
import com.solmetro.gd.utils.DelegatingContextHolder;
import com.solmetro.gt.ndkproxy.util.RuntimeChecks;

import java.util.ArrayList;
import java.util.HashMap;

public final class DeviceInfoCollector extends AbstractSensor {

    /**
     * Static, so it is shared across instances; each constructor run resets it to false before
     * probing, and isGoodEnabled reads it.
     */
    private static boolean gdPresent;
    static DeviceInfoCollector instance;
    /**
     * Set by the constructor; collect calls initNative on it first, so collect depends on the
     * constructor having completed.
     */
    private DeviceInitializer reporter2 = null;
    /**
     * Becomes true only when collect reaches its end, so an exception from initNative or a lookup
     * leaves it false.
     */
    private static boolean initialized;


    /**
     * Order matters: initNative runs before the timestamp and all reads, so if it throws, nothing
     * is gathered or reported. Exceptions from the helpers propagate out through prepare.
     */
    private void collect(final Context appContext) throws Exception {

        ExceptionLogger.logError(new Throwable(), "DCAI", "");


        reporter2.initNative();



        currentTimestamp = System.currentTimeMillis();


        /** Get basic information about the device. */

        String model = Build.MODEL;
        // On an emulator the model string is replaced; with release "14" it becomes "emulator-14".
        if (RuntimeChecks.isEmulator()) {
            model = "emulator-" + Build.VERSION.RELEASE;
        }
        final String hardware = Build.HARDWARE;
        final String lang = appContext.getResources().getConfiguration().locale.toString();
        final String OS_name = "Android";
        final String OS_version = Build.VERSION.RELEASE;
        final String OS_buildVersion = Build.VERSION.INCREMENTAL;
        final int API_level = Build.VERSION.SDK_INT;

        ExceptionLogger.logError(new Throwable(), "DCAI", " "+model);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+hardware);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+lang);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+OS_name);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+OS_version);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+OS_buildVersion);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+API_level);


        /** Get basic information about the application. */

        final String appLabel = getAppLabel(appContext);
        final String appPackageName = getAppPackageName(appContext);
        // readGdVersion never returns null; it gives an empty string when the manifest metadata is
        // missing.
        String appVersion = readGdVersion(appContext);
        String filesDirPath = appContext.getFilesDir().getAbsolutePath();
        String cacheDirPath = appContext.getCacheDir().getAbsolutePath();
        // Context.getDir creates the private directory if it does not exist, so reading this path
        // may also create it.
        String dataDirPath = getDataDirPath(appContext);


        // Without version metadata the package versionCode is used in decimal form, so versionCode
        // 42 becomes "42".
        if (appVersion == null || appVersion.isEmpty()) {
            // non-GD app so get application versionCode
            appVersion = getVersionCode(appContext);
            if (appVersion == null) {
                appVersion = getVersionCode(appContext);
            }
        }

        ExceptionLogger.logError(new Throwable(), "DCAI", " "+appLabel);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+appPackageName);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+appVersion);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+filesDirPath);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+cacheDirPath);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+dataDirPath);

        /** List of requested permissions **/
        String permissions = listPermissions(appContext);
        ExceptionLogger.logError(new Throwable(), "DCAI", " "+permissions);


        /** Commit device information report. */

        reportDeviceInfo(     model,     hardware,     lang,     OS_name,     OS_version,     OS_buildVersion,
                API_level,     appLabel,     appPackageName,     appVersion,     filesDirPath,     cacheDirPath,
                dataDirPath,     permissions);
        // Reached only after reportDeviceInfo returns, whether or not it forwarded the values.
        initialized=true;
    }

    /**
     * Private; only getInstance calls it. ClassNotFoundException from the probe is swallowed, so a
     * class that cannot be loaded simply leaves gdPresent false.
     */
    private DeviceInfoCollector() throws Exception {
        gdPresent = false;
        sensorId = ReportKeys.SensorType.ANALYTICS_IDENTITY.getId();

        try {
            if (Class.forName("com.solmetro.gd.GDAndroid") != null) {
                gdPresent = true;

            }
        } catch (ClassNotFoundException e) {
        }

        ExceptionLogger.logError(new Throwable(), "DCAI", " "+gdPresent);

        reporter2 = new DeviceInitializer();
    }

    /**
     * True only when the class was found and the holder reports enabled. Because of the
     * short-circuit, DelegatingContextHolder is not consulted when gdPresent is false.
     */
    private static boolean isGoodEnabled() {
        return (gdPresent
                && DelegatingContextHolder.getInstance().isEnabled());
    }

    /**
     * Creates the instance on first call; if the constructor throws, instance stays null and the
     * next call tries again.
     */
    public static DeviceInfoCollector getInstance() throws Exception {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }

        return instance;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void scan() {}

    @Override
    public final void prepare(final Context context) throws Exception {
        // The base prepare runs before collect; collect then uses the context from
        // AppContextProvider, not the argument.
        super.prepare(context);
        // Obtain an application context to pass to 'collect()'.
        collect(AppContextProvider.getInstance().getContext());
    }

    private static String getDataDirPath(Context appContext) {
        return appContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Looks up this package's own PackageInfo with no extra flags and loads its label through the
     * ApplicationInfo, casting the CharSequence result to String.
     */
    private static String getAppLabel(final Context appContext) {
        final PackageManager pm = appContext.getPackageManager();
        /** Get the package info. */
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }

        return (String) packageInfo.applicationInfo.loadLabel(pm);
    }

    /** Get the application version code(non-GD app). */
    private static String getVersionCode(final Context appContext) {
        final PackageManager pm = appContext.getPackageManager();
        /** Get the package info. */
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }

        // Returns the integer versionCode field as its decimal string.
        return Integer.toString(packageInfo.versionCode);
    }

    private static String getAppPackageName(final Context appContext) {
        return appContext.getPackageName();
    }

    /**
     * GET_META_DATA is needed for ApplicationInfo.metaData to be filled. Returns null when the
     * bundle is absent, when the key is missing or not a String, or when the package lookup fails.
     */
    private static String readMetaData(Context ctx, String metaTag) {
        String metaData = null;

        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                metaData = applicationInfo.metaData.getString(metaTag);
            }
        }
        catch (final PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }
        return metaData;
    }

    /**
     * This method attempts to read GDApplicationVersion metadata from AndroidManifest
     * file. If no such metadata can be found, an empty string is returned.
     */
    private static String readGdVersion(Context ctx) {
        // A null from readMetaData is logged as a warning and mapped to an empty string, which
        // collect treats as no version.
        String result =  readMetaData(ctx, "GDApplicationVersion");
        if (result == null) {
            ExceptionLogger.logWarning(new Throwable(), "DCAI", "");
            result = "";
        }
        return result;
    }

    /**
     * This method returns list of permissions. Each entry holds the permission name and
     * whether the permission is granted.
     *
     * @param context - reference on application context
     * @return list of permissions
     */
    private static String listPermissions(Context context) {
        // Each entry is a two-key map of name and granted state. Requested permissions come first,
        // then permissions this package declares, so one that is both requested and declared
        // appears twice. The list is returned through ArrayList.toString; with no permissions or a
        // failed lookup the result is "[]".
        final ArrayList<HashMap<String, Object>> requestedPermissionsData = new ArrayList<>();
        PackageInfo info;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions and permissions to be filled;
            // either array may still be null, hence the checks below.
            info = packageManager.getPackageInfo(getAppPackageName(context), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = info.requestedPermissions;
            PermissionInfo[] permissionInfos = info.permissions;

            if (requestedPermissions != null) {
                for (String requestedPermission : requestedPermissions) {
                    HashMap<String, Object> d = new HashMap<>();
                    d.put(ReportKeys.permissionNameKey, requestedPermission);
                    d.put(ReportKeys.permissionGrantedKey,
                            hasPermission(context, requestedPermission));
                    requestedPermissionsData.add(d);
                }
            }
            if (permissionInfos != null) {
                for (PermissionInfo permissionInfo : permissionInfos) {
                    HashMap<String, Object> d = new HashMap<>();
                    d.put(ReportKeys.permissionNameKey, permissionInfo.name);
                    d.put(ReportKeys.permissionGrantedKey, hasPermission(context, permissionInfo.name));
                    requestedPermissionsData.add(d);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }
        return requestedPermissionsData.toString();
    }

    /**
     * Return true if this app has been granted the given permission.
     *
     * @param context - reference on application context
     * @param permission - permission which should be checked
     * @return true if the given permission is granted
     */
    private static boolean hasPermission(Context context, String permission) {
        // Compares checkSelfPermission's result with PERMISSION_GRANTED, so a denied permission
        // yields false.
        return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Forwards every value to DeviceInitializer.setupDeviceInfo only when isGoodEnabled is false;
     * otherwise the values go no further here.
     */
    private static void reportDeviceInfo(
            final String model, final String hardware, final String lang, final String OS_name,
            final String OS_version, final String OS_buildVersion, final int API_level,
            final String appLabel, final String appPackageName, final String appVersion,
            final String filesDirPath, final String cacheDirPath, final String dataDirPath,
            final String permissions ) {


        if (!isGoodEnabled()) {
            DeviceInitializer.setupDeviceInfo(         model,      hardware,      lang,  OS_name,  OS_version,  OS_buildVersion,
                    API_level,  appLabel,  appPackageName,  appVersion,  filesDirPath,  cacheDirPath,
                    dataDirPath,  permissions );
        }
    }
}
