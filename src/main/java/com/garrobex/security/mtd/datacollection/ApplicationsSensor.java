/*
 * Tracks installed packages and reports them. scan fills a map from package name to a details map,
 * using the inherited packageManager and getPackageDetails, and onFinish pushes every value as one
 * array under the applications key. prepare registers a PackageReceiver for package added,
 * replaced and removed broadcasts. Each broadcast updates that same map and pushes one details map
 * under the added, updated or removed key. The handlers use installedPackages, which stays null
 * until scan runs, so scan must come before the first broadcast is handled.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton reached through getInstance, so the map and receiver persist across scans.
 */
final class ApplicationsSensor extends PackageInfoSource
{

    /**
     * Keyed by package name; each scan replaces it whole, and the receiver handlers then keep it
     * current.
     */
    private HashMap<String,HashMap<String,Object>> installedPackages;
    private PackageReceiver receiver;
    private static ApplicationsSensor instance = null;

    private ApplicationsSensor()
    {
        sensorId = ReportKeys.SensorType.APPLICATIONS_SENSOR.getId();
        receiver = new PackageReceiver();
    }

    /**
     * Return application sensor singleton instance
     * @return application sensor instance
     */
    static ApplicationsSensor getInstance()
    {
        // Created on first call; later calls return the same object and receiver.
        if (instance == null)
            instance = new ApplicationsSensor();

        return instance;
    }

    /**
     * Prepare sensor, register receiver for added, replaced and removed packages
     * @param context
     */
    @Override
    public final void prepare(Context context) throws Exception
    {
        ExceptionLogger.logError(new Throwable(), "DCAS", "");
        super.prepare(context);
        IntentFilter packageActions = new IntentFilter();
        packageActions.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageActions.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageActions.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter with no data scheme does not match
        // intents that carry data, so without this line none of them would arrive.
        packageActions.addDataScheme("package");
        context.registerReceiver(receiver, packageActions);
    }

    /**
     * Do installed application scan
     */
    @Override
    public final void scan()
    {
        ExceptionLogger.logError(new Throwable(), "DCAS", "");
        installedPackages = new HashMap<>();

        // Flags 0 asks only for basic PackageInfo; the stored details come from getPackageDetails
        // by name.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo p : packages)
        {
            HashMap<String,Object> details = getPackageDetails(p.packageName);
            installedPackages.put(p.packageName, details);
        }
        // Stamped when the scan ends; onFinish reports under this time and copies it to
        // lastTimestamp.
        currentTimestamp = System.currentTimeMillis();
    }

    /**
     * Report the full list of installed applications in one bunch.
     */
    @Override
    public final void onFinish()
    {
        ExceptionLogger.logError(new Throwable(), "DCAS", "");
        // values().toArray() yields an Object[] of the detail maps in hash order, not in install
        // order.
        reporter.pushArray(currentTimestamp, ReportKeys.applicationsKey,
                installedPackages.values().toArray());
        lastTimestamp = currentTimestamp;
    }

    /**
     * Unregister receiver
     * @param context
     */
    @Override
    public final void onAttach(Context context)
    {
        ExceptionLogger.logError(new Throwable(), "DCAS", "");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this runs only after prepare.
        if (prepared)
            context.unregisterReceiver(receiver);
    }

    /**
     * Store details of the added package and report them
     *
     * @param packageName
     * @param timestamp
     */
    private void onPackageAdded(String packageName, long timestamp)
    {
        HashMap<String,Object> d = getPackageDetails(packageName);
        // put replaces any entry left over from the scan for the same name.
        installedPackages.put(packageName, d);
        reporter.pushMap(timestamp, ReportKeys.applicationsAddedKey, d);
        ExceptionLogger.logError(new Throwable(), "DCAS", " " + packageName );
    }

    /**
     * Drop the removed package and report its stored details
     *
     * @param packageName
     * @param timestamp
     */
    private void onPackageRemoved(String packageName, long timestamp)
    {
        HashMap<String,Object> detail;
        detail = installedPackages.remove(packageName);
        // A package that is not in the map has no stored details, so nothing is reported for it.
        if (detail != null)
            reporter.pushMap(timestamp, ReportKeys.applicationsRemovedKey, detail);
        ExceptionLogger.logError(new Throwable(), "DCAS", " " + packageName );
    }

    /**
     * Store details of the updated package and report them
     *
     * @param packageName
     * @param timestamp
     */
    private void onPackageUpdated(String packageName, long timestamp)
    {
        HashMap<String,Object> d = getPackageDetails(packageName);
        // Details are fetched again so the map and the report reflect the new version.
        installedPackages.put(packageName, d);
        reporter.pushMap(timestamp, ReportKeys.applicationsUpdatedKey, d);
        ExceptionLogger.logError(new Throwable(), "DCAS", " " + packageName );
    }

    /**
     * Differentiates between package actions
     */
    final class PackageReceiver extends AbstractReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Taken once on receipt and passed to the chosen handler as the event time.
            long timestamp = System.currentTimeMillis();
            if (intent != null)
            {
                String action = intent.getAction();
                // The package name is the URI's scheme-specific part, e.g.
                // "package:com.example.app" gives "com.example.app".
                if (action != null && intent.getData() != null)
                {
                    switch (action)
                    {
                        case Intent.ACTION_PACKAGE_ADDED:
                            ExceptionLogger.logError(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart() );
                            // An update broadcasts REMOVED and ADDED with EXTRA_REPLACING true,
                            // then REPLACED. Skipping the replacing ones reports the update once,
                            // as updated, not as a removal plus an addition.
                            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                                onPackageAdded(intent.getData().getSchemeSpecificPart(), timestamp);
                            break;
                        case Intent.ACTION_PACKAGE_REPLACED:
                            ExceptionLogger.logError(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart() );
                            onPackageUpdated(intent.getData().getSchemeSpecificPart(), timestamp);
                            break;
                        case Intent.ACTION_PACKAGE_REMOVED:
                            ExceptionLogger.logError(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart() );
                            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                                onPackageRemoved(intent.getData().getSchemeSpecificPart(), timestamp);
                            break;
                        default:
                            break;
                    }
                }


            }
        }
    }
}
