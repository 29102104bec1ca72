/*
 * Finds the installed app that handles the ICC command intent for a given provider name and
 * reports it as an AppInstallStatus. Each helper gets the app Context from AppContextProvider and
 * asks PackageManager which services or activities match an intent action. The public find methods
 * all delegate to resolveApp. resolveApp first looks for services restricted to the package
 * (skipped for ID apps), then scans every ICC activity, and may finally require the package
 * versionName to match. A Context must already be available from AppContextProvider.
 */
package com.garrobex.security.mtd.gms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.List;

public final class IccPackageResolver {

    private static final String TAG = IccPackageResolver.class.getSimpleName();

    /**
     * No flags are passed, so the results carry no meta-data. resolveApp reads only package and
     * activity names from them.
     */
    private static List<ResolveInfo> queryIccActivities() {

        final Context ctx = AppContextProvider.getInstance().getContext();
        final PackageManager pm = ctx.getPackageManager();

        final Intent iccIntent = new Intent("com.solmetro.gd.intent.action.ACTION_ICC_COMMAND");
        final List<ResolveInfo> activities =
                pm.queryIntentActivities(iccIntent, 0);

        return activities;
    }

    /**
     * Finds all ICC services which match to ICC intent
     */
    public static List<ResolveInfo> queryIccServices() {

        final Context ctx = AppContextProvider.getInstance().getContext();
        final PackageManager pm = ctx.getPackageManager();


        final Intent iccIntent = new Intent("com.solmetro.gd.intent.action.ACTION_ICC_COMMAND");
        // GET_META_DATA makes each serviceInfo carry the meta-data bundle that resolveApp passes
        // to IccIntents.getIccVersion4.
        final List<ResolveInfo> services =
                pm.queryIntentServices(iccIntent, PackageManager.GET_META_DATA);

        return services;
    }


    /**
     * setPackage limits the results to the one named package. resolveApp calls this a second time
     * with a shortened name when the first name ends in IccReceivingActivity.
     */
    private static List<ResolveInfo> queryPackageServices(String packageName) {
        final Context ctx = AppContextProvider.getInstance().getContext();
        final PackageManager pm = ctx.getPackageManager();

        final Intent iccIntent = new Intent("com.solmetro.gd.intent.action.ACTION_ICC_COMMAND");
        //Query services for specific package
        iccIntent.setPackage(packageName);
        final List<ResolveInfo> services =
                pm.queryIntentServices(iccIntent, PackageManager.GET_META_DATA);
        return services;
    }

    /**
     * Queries services for the ID command action without meta-data. resolveApp does not call this;
     * findIdApp searches activities instead.
     */
    public static List<ResolveInfo> queryIdServices() {

        final Context ctx = AppContextProvider.getInstance().getContext();
        final PackageManager pm = ctx.getPackageManager();

        final Intent idIntent = new Intent("com.garrobex.bbd.intent.action.ACTION_ID_COMMAND");
        final List<ResolveInfo> services =
                pm.queryIntentServices(idIntent, 0);

        return services;
    }


    /**
     * The version check applies only when an activity matches. A service match is returned before
     * that check is reached.
     */
    public static AppInstallStatus findIccApp(final String providerPackageName, final String metaDataVersion) {

        return resolveApp(providerPackageName, metaDataVersion, false);
    }

    public static AppInstallStatus findIccApp(final String providerPackageName) {

        return resolveApp(providerPackageName, null, false);
    }


    /**
     * Find ID provider application it's expected to be one ID service of any version.
     * @param providerPackageName package name of ID provider
     * @return installation status
     */
    public static AppInstallStatus findIdApp(final String providerPackageName) {

        // Passing idApp as true skips the package service query, so the result can come only from
        // the ICC activity scan.
        return resolveApp(providerPackageName, null, true);
    }


    @SuppressWarnings("boxing")
    private static boolean isPackageVersionMatch(final String packageName, final String packageVersion) {

        if (AppContextProvider.getInstance().getContext() == null) {
            throw new IllegalArgumentException("A valid context must be provided");
        }

        if (packageName == null) {
            throw new IllegalArgumentException("Package name is mandatory");
        }

        boolean result = false;
        final PackageManager pm = AppContextProvider.getInstance().getContext().getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // A null packageVersion always gives false. Otherwise versionName must be equal
            // ignoring case; for example, "2.1a" matches "2.1A".
            if (packageVersion != null && packageVersion.equalsIgnoreCase(info.versionName)) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e("checkPackageVersion", "Unable to query PackageInfo from pm for package: " + packageName, e);
        }

        return result;
    }


    /**
     * providerName must not be null. It may be a package name, a package followed by
     * ".com.solmetro.gd.service.GDIccService", a package followed by ".IccReceivingActivity", or a
     * full activity name. Services are checked first, then activities.
     */
    private static AppInstallStatus resolveApp(final String providerName,
                                               final String metaDataVersion, boolean idApp) {
        String packageName = providerName;

        boolean packageVersionCheck = metaDataVersion != null;
        // Removes the suffix together with the one character before it. For example,
        // "com.x.app.com.solmetro.gd.service.GDIccService" becomes "com.x.app".
        if (providerName.endsWith("com.solmetro.gd.service.GDIccService")) {
            int ixCompLeading = providerName.indexOf("com.solmetro.gd.service.GDIccService");
            ixCompLeading--;
            packageName = providerName.substring( 0,  ixCompLeading);

        }

        // This not-installed result is returned unchanged when nothing matches.
        AppInstallStatus status = new AppInstallStatus(false , null, null, null, null, null);

        //Query Icc
        if (!idApp) {
            List<ResolveInfo> services = queryPackageServices(packageName);
            // The retry runs only on an empty list, not on a null one.
            if (services != null && services.isEmpty()) {
                if (packageName.endsWith("IccReceivingActivity")) {
                    // For example, "com.x.app.IccReceivingActivity" is trimmed to "com.x.app"
                    // before the services are queried again.
                    int ixCompLeading = packageName.indexOf("IccReceivingActivity");
                    ixCompLeading--;
                    String trimmedName = packageName.substring( 0,  ixCompLeading);
                    services = queryPackageServices(trimmedName);
                    // only take the shortened name if it resolves to a service
                    if (services != null && !services.isEmpty()) {
                        packageName = trimmedName;
                    }
                }
            }


            if (services != null) {
                for (final ResolveInfo info : services) {
                    final String candidateName = info.serviceInfo.packageName;
                    // Reads the ICC version from the service meta-data, which is present because
                    // queryPackageServices passes GET_META_DATA.
                    final IccVersion candidateMetaData = IccIntents.getIccVersion4(info.serviceInfo.metaData);

                    // An exact package match always replaces the result, so the last matching
                    // service wins.
                    if (packageName.equals(candidateName)) {
                        status = new AppInstallStatus(true, candidateName, null /*activityName*/, "com.solmetro.gd.service.GDIccService" /*serviceName*/, candidateMetaData, packageName);
                    } else if (packageName.startsWith(candidateName)) {
                        String subName = packageName.substring(candidateName.length());
                        // A candidate that is a prefix followed by ".iccReceivingActivity"
                        // (compared ignoring case) only fills an empty result and never overrides
                        // an exact match.
                        if (subName.equalsIgnoreCase(".iccReceivingActivity") && status.isInstalled() == false) {
                            status = new AppInstallStatus(true, candidateName, null /*activityName*/, "com.solmetro.gd.service.GDIccService" /*serviceName*/, candidateMetaData, packageName);
                        }
                    }
                }
            }
            // A service match returns here, so neither the activity scan nor the version check
            // runs for it.
            if (status.isInstalled()) {
                return status;
            }
        }

        // Reached for ID apps, and for ICC apps when no service matched.
        List<ResolveInfo> activities = queryIccActivities();
        if (activities != null) {
            for (final ResolveInfo info : activities) {
                String actName = info.activityInfo.name;
                // Entries for com.solmetro.gt.ndkproxy.icc.IccActivity are skipped in every pass.
                if (!actName.equalsIgnoreCase("com.solmetro.gt.ndkproxy.icc.IccActivity")) {
                    // Built as package + "." + activity name, then compared ignoring case with the
                    // requested name.
                    String fullActivityName = info.activityInfo.packageName + "." + info.activityInfo.name;
                    // Precedence: a full "package.activity" match always overwrites. A package
                    // match overwrites only an empty result or one held by
                    // com.solmetro.gd.GDIccReceivingActivity. A bare activity-name match only fills an
                    // empty result.
                    if (packageName.equalsIgnoreCase(fullActivityName)) {
                        GTLog.logTagged(16, TAG, "isAppInstalled(" + packageName + ") TRUE \n");
                        status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                    } else if (packageName.equalsIgnoreCase(info.activityInfo.packageName)) {
                        if (status.isInstalled() == false) {
                            status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                        } else {
                            if (status.isInstalled() && status.getActivityName().equals("com.solmetro.gd.GDIccReceivingActivity")) {
                                status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                            }
                        }
                    } else if (packageName.equalsIgnoreCase(info.activityInfo.name)) {
                        GTLog.logTagged(16, TAG, "isAppInstalled(" + packageName + ") TRUE \n");
                        if (status.isInstalled() == false) {
                            status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                        }
                    }
                }
            }
            // Fallback for names such as "com.x.app.IccReceivingActivity" that matched no activity
            // directly: the part before the last dot is matched against activity package names.
            if (status.isInstalled() == false) {
                // Check for ending of installation package name with .iccReceivingActivity
                int ix = packageName.lastIndexOf(".");
                // With no dot, or a dot only at index 0, this returns at once. That skips the
                // version check and the final log.
                if (ix <= 0) {
                    GTLog.logTagged(12, TAG, "isAppInstalled(" + packageName + ") IN - badly formatted Activity name");
                    return status;
                }
                // For example, "com.x.app.IccReceivingActivity" splits into
                // ".IccReceivingActivity" and "com.x.app".
                String postActivityName = packageName.substring(ix);
                String AppName = packageName.substring(0, ix);
                if (postActivityName.equalsIgnoreCase(".iccReceivingActivity")) {
                    for (final ResolveInfo info : activities) {
                        String actName = info.activityInfo.name;
                        if (!actName.equalsIgnoreCase("com.solmetro.gt.ndkproxy.icc.IccActivity")) {
                            if (AppName.equalsIgnoreCase(info.activityInfo.packageName)) {
                                if (status.isInstalled() == false) {
                                    status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                                } else {
                                    if (status.isInstalled() && status.getActivityName().equals("com.solmetro.gd.GDIccReceivingActivity")) {
                                        status = new AppInstallStatus(true, info.activityInfo.packageName, info.activityInfo.name, null /*serviceName*/, null /*ICC metadata*/, packageName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (metaDataVersion == null) {
            packageVersionCheck = false;
        } else {
            packageVersionCheck = true;
        }
        // When a version was requested and an app was found, a versionName mismatch, or a package
        // lookup failure, replaces the result with a fully empty not-installed status.
        if ((status.isInstalled() == true) && (packageVersionCheck == true)) {
            if (isPackageVersionMatch(status.getPackageName(), metaDataVersion) == false) {
                status = new AppInstallStatus(false, null, null /*activityName*/, null /*serviceName*/, null /*ICC metadata*/, null);
            }
        }

        GTLog.logTagged(16, TAG, "isAppInstalled(" + packageName + ") " + status.isInstalled() + "\n");
        return status;
    }

}
