/*
 * Runs APK scanning and package monitoring as directed by the threat-defence policy that
 * MtdManager holds. Lifecycle callbacks first resolve a context. onAppStart and scanApks then call
 * runScan, which compares the current policy with the last one to decide whether a lite scan is
 * pending, and then, by scan mode, starts full or lite scan tasks or stops package monitoring.
 * Package events reach scanPackage and onPackageEvent, which describe packages as JSON strings and
 * pass them to MtdManager. One agent is created lazily under a class lock.
 */
package com.garrobex.security.mtd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.garrobex.security.mtd.ScanTypes.ScanMode;
import com.garrobex.security.mtd.ScanTypes.ScanType;
import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.datacollection.DataCollectionManager;
import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.engine.MtdEventHandler;
import com.garrobex.security.mtd.engine.MtdManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** APK scanning and package monitoring built on
 {@link AdvancedFingerprintView}. */
class MtdAgent extends AdvancedFingerprintView {

    /**
     * Resolves the context parameter. A non-null context is cached and returned;
     * for a null context the application context is obtained from AppContextProvider
     * when the GD SDK is present, else the cached context is returned.
     * @param context - Instance of Application or Service object
     * @return resolved context to context parameter, or return cached context if null
     */
    private Context resolveContext(final Context context)
    {
        Context retContext = context;
        if (context == null)
        {
            // Without the GD SDK, the fallback is the context cached by an earlier non-null call,
            // which is null if no such call happened.
            if (hasGoodSdk()) {
                retContext = AppContextProvider.getInstance().getContext();
            }
            else {
                retContext = this.context;
            }
        }
        else {
            this.context = context;
        }
        return retContext;
    }


    private static boolean hasGoodSdk() {
        boolean exists = false;
        try {
            // Class.forName either returns a class or throws, so the result depends only on
            // whether loading succeeds.
            if (Class.forName("com.solmetro.gd.GDAndroid") != null) {
                exists = true;
            }
        } catch (final ClassNotFoundException noGD) {
            // GD SDK not present
        }
        return exists;
    }


    private void refreshUploader(final Context newContext) {
        Context current = resolveContext(newContext);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        // The uploader is replaced and polled only once data collection has started; otherwise it
        // keeps its earlier value, which is null after construction.
        if (DataCollectionManager.isStarted()) {
            this.uploader = DataCollectionManager.getInstance();
            this.uploader.pollAll(current);
        }
        return;
    }

    @Override
    public final void onAppStart(final Context context) {
        Context current = resolveContext(context);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        // The scan runs only if MtdManager.getInstance() gave a manager. The sensor update below
        // runs either way.
        if (this.mtdManager != null) {
            this.mtdManager.fullPolicy();
            ScanMode scanMode = this.mtdManager.scanStatus(ScanType.APK_SCAN);
            runScan(current, ScanType.APK_SCAN, scanMode);
        }

        DataCollectionManager.updateSensors(current);
    }

    /** Refreshes the data collection uploader when the app resumes.
     @param ctx    the current app context. */
    @Override
    public final void onAppResume(final Context ctx) {

        Context current = resolveContext(ctx);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        this.refreshUploader(current);
    }

    @Override
    public final void onAppPause(final Context context) {
        Context current = resolveContext(context);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        this.refreshUploader(current);
    }


    /**
     * Returns FLAG_FIRST only when a previous policy exists, all nine listed settings match, and
     * the lists under the new policy's priority flag also match; every other case returns
     * FLAG_SECOND. On the first call, for example, lastPolicy is null, so the result is
     * FLAG_SECOND and runScan marks a scan pending.
     */
    private int comparePolicy(final ThreatDefenseConfig newConfig) {
        int retval = ScanFlags.FLAG_SECOND;
        if (this.lastPolicy != null) {
            if (lastPolicy.isApkScanningSystemAppsEnabled() == newConfig.isApkScanningSystemAppsEnabled() &&
                lastPolicy.isApkWhiteListPriority() == newConfig.isApkWhiteListPriority() &&
                lastPolicy.isApkBlackListPriority() == newConfig.isApkBlackListPriority() &&
                lastPolicy.isWiFiUploadEnabled() == newConfig.isWiFiUploadEnabled() &&
                lastPolicy.isCellularUploadEnabled() == newConfig.isCellularUploadEnabled() &&
                lastPolicy.getWiFiMaxApkSize() == newConfig.getWiFiMaxApkSize() &&
                lastPolicy.getWiFiMonthlyLimit() == newConfig.getWiFiMonthlyLimit() &&
                lastPolicy.getCellularMaxApkSize() == newConfig.getCellularMaxApkSize() &&
                lastPolicy.getCellularMonthlyLimit() == newConfig.getCellularMonthlyLimit()) {
                retval = ScanFlags.FLAG_FIRST;
                // verify each policy component if blacklisted
                if (newConfig.isApkBlackListPriority() &&
                        ( ! lastPolicy.getAppsBlackList().equals(newConfig.getAppsBlackList()) ||
                          ! lastPolicy.getCertBlackList().equals(newConfig.getCertBlackList()))) {
                    retval = ScanFlags.FLAG_SECOND;
                }
                // verify each policy component if whitelisted
                else if (newConfig.isApkWhiteListPriority() &&
                        ( ! lastPolicy.getAppsWhiteList().equals(newConfig.getAppsWhiteList()) ||
                          ! lastPolicy.getCertWhiteList().equals(newConfig.getCertWhiteList())))
                {
                    retval = ScanFlags.FLAG_SECOND;
                }
            }
        }
        // retval - 1 logs 0 for an unchanged policy and 1 for a changed one.
        ExceptionLogger.logError(new Throwable(), "MA", "MPCS " + (retval -1));
        return retval;
    }


    @Override
    public final void scanApks(final Context context, final ScanMode newScanMode) {
        Context current = resolveContext(context);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        // The policy is refreshed and the scan started before the uploader polls, so polling
        // follows the scan decision.
        mtdManager.fullPolicy();
        runScan(current, ScanType.APK_SCAN, newScanMode);
        refreshUploader(current);
    }


    /** Runs an APK scan for the given mode if APK scanning is enabled by
     the current policy and MTD is active; otherwise the last policy is
     cleared and the scan paths are reset.
     @param ctx  context
     @param scan_type  the type of scan requested
     @param new_scan_mode new ScanMode
     @see ScanMode */
    private synchronized void runScan(final Context ctx, final ScanType scan_type, final ScanMode new_scan_mode) {
        // Synchronized, so the lastPolicy and scanPending updates from lifecycle calls on
        // different threads happen one run at a time.
        Context current = resolveContext(ctx);
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(current));
        ThreatDefenseConfig newConfig = this.mtdManager.currentPolicy();
        boolean active = this.mtdManager.isMtdActive();
        if (newConfig.isApkScanningEnabled() && active) {
            if (scan_type == ScanType.APK_SCAN) {
                // A changed or first policy marks a lite scan pending and becomes lastPolicy. An
                // unchanged policy leaves scanPending as it was, so a lite scan whose start failed
                // is tried again on the next run.
                if (comparePolicy(newConfig) != ScanFlags.FLAG_FIRST) {
                    scanPending = true;
                    this.lastPolicy = newConfig;
                }

                switch (new_scan_mode) {
                    case FULL:
                        /* Full scan */
                        ExceptionLogger.logError(new Throwable(), "MA", "");
                        // A NullPointerException from building or starting the task is logged, and
                        // the lite scan and state updates below still run.
                        try {
                            final FullScanTask fullScan = new FullScanTask(current);
                            fullScan.execute();
                        } catch (final NullPointerException exc) {
                            ExceptionLogger.logStackTrace("MA", "", exc);
                        }

                        ExceptionLogger.logError(new Throwable(), "MA", "");
                        /* A lite scan runs when the policy changed since the last one. */
                        if (scanPending) {
                            try {
                                final ApkScanTask liteScan = new ApkScanTask(current);
                                liteScan.execute();
                                scanPending = false;
                            } catch (final NullPointerException exc) {
                                ExceptionLogger.logStackTrace("MA", "", exc);
                            }
                        }
                        // FULL and LITE both set scanActive to true; only DORMANT clears it.
                        this.scanActive = true;
                        ExceptionLogger.logError(new Throwable(), "MA", "");
                        break;

                    case LITE:
                        /* Lite scan when pending, package monitoring stopped */
                        ExceptionLogger.logError(new Throwable(), "MA", "");
                        if (scanPending) {
                            try {
                                final ApkScanTask liteScan = new ApkScanTask(current);
                                liteScan.execute();
                                scanPending = false;
                            } catch (final NullPointerException exc) {
                                ExceptionLogger.logStackTrace("MA", "", exc);
                            }
                        }
                        // LITE stops package monitoring after the optional lite scan, while FULL
                        // leaves monitoring as it is.
                        this.stopPackageMonitor(current);
                        this.scanActive = true;
                        break;

                    case DORMANT:
                        /* Stop package monitoring and scanning */
                        ExceptionLogger.logError(new Throwable(), "MA", "");
                        this.stopPackageMonitor(current);
                        this.scanActive = false;
                        break;

                    // UNKNOWN lands here: only the policy bookkeeping above takes effect.
                    default:
                        break;
                }
            }
        }
        // scanning disabled or MTD inactive: clear the policy and scan paths
        else {
            // Clearing lastPolicy makes the next comparePolicy return FLAG_SECOND, so turning
            // scanning back on marks a lite scan pending. Scan paths are reset with an empty array
            // and false, whereas scanPackages passes true.
            this.lastPolicy = null;
            String[] paths = {};
            this.mtdManager.scanPaths(paths, false);
        }

    }


    /**
     * uploader stays null until refreshUploader finds data collection started. The event handler
     * is started as soon as the agent is built.
     */
    protected MtdAgent() {
        this.uploader = null;
        this.lastPolicy = null;
        this.scanActive = false;
        this.policyResult = 0;
        this.scanSettings = new MtdEventHandler();
        this.scanSettings.start();

        this.mtdManager = MtdManager.getInstance();
        this.uploader = null;
    }


    /** Singleton support. */
    public static MtdAgent getInstance() {
        // The outer check skips the lock once the agent exists. The inner check stops two threads
        // that both saw null from each building an agent.
        if (instance == null) {
            synchronized (MtdAgent.class) {
                if (instance == null) {
                    instance = new MtdAgent();
                }
            }
        }
        return instance;
    }

    @Override
    public final void scanPackage(final Context context, final String new_package_name) {
        ExceptionLogger.logError(new Throwable(), "MA", "");
        try {
            // A package that cannot be found, for example one removed before its event is handled,
            // is logged and not scanned.
            this.mtdManager.scanPath(buildPackageJson(context, new_package_name));
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("MA", "", e);
        }
    }

    private void scanPackages(
            final Context ctx,
            final String[] packages) {
        ExceptionLogger.logError(new Throwable(), "MA", "");
        List<String> packageJson = new ArrayList<>();
        // The try wraps the whole loop, so one missing package stops the batch: scanPaths is not
        // called for any of them.
        try {
            for (String pack: packages) {
                packageJson.add(buildPackageJson(ctx, pack));
            }
            String[] paths = new String[packageJson.size()];
            this.mtdManager.scanPaths(packageJson.toArray(paths), true);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logStackTrace("MA", "", e);
        }

    }

    /**
     * Describes one package as a JSON string: "s" holds the base and split APK paths, "p" the
     * package name, "v" the version name, "a" the label, "c" the certificate digests, "t" the
     * first install time, "b" the base APK size and "u" the system flag. Throws
     * NameNotFoundException if the package is not installed.
     */
    private static String buildPackageJson(final Context context, String packageName) throws PackageManager.NameNotFoundException {
        ExceptionLogger.logError(new Throwable(), "MA", "");
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        File file = new File(applicationInfo.publicSourceDir);
        final JSONObject obj = new JSONObject();
        try {
            JSONArray locations = new JSONArray();
            locations.put(applicationInfo.sourceDir);
            // splitSourceDirs is null for an app without split APKs, so "s" then holds only the
            // base path.
            if (applicationInfo.splitSourceDirs != null) {
                for (String source : applicationInfo.splitSourceDirs) {
                    locations.put(source);
                }
            }
            obj.put("s", locations); // source
            obj.put("p", applicationInfo.packageName);
            obj.put("v", packageInfo.versionName); // version

            obj.put("a", packageManager.getApplicationLabel(applicationInfo).toString()); // app label
            obj.put("c", new JSONArray(sha256Signatures(packageInfo.signatures))); // signature cert
            // firstInstallTime is in milliseconds, and integer division drops the remainder, so
            // 1500 ms becomes 1.
            obj.put("t", packageInfo.firstInstallTime/1000); // seconds
            // Measures only the base APK named by publicSourceDir; File.length() gives 0 if that
            // file cannot be read.
            obj.put("b", file.length());
            // True if either flag bit is set, so both preinstalled system apps and updated system
            // apps count.
            obj.put("u", (applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0);
        } catch (JSONException e) {
            // Wrapping the JSONException in an unchecked exception keeps NameNotFoundException as
            // the only checked exception the method declares.
            throw new RuntimeException(e);
        }
        return obj.toString();
    }

    /**
     * Returns one uppercase hex SHA-256 digest per signature, in the same order. The digest object
     * is reused, since digest() resets it after each call.
     */
    private static String[] sha256Signatures(final Signature[] signatures) {
        // A package without signatures has no certificate digests.
        if (signatures == null || signatures.length <= 0) {
            return new String[0];
        }
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            String[] sigs = new String[signatures.length];
            for (int i = 0; i < signatures.length; ++i) {
                final byte[] hash = md.digest(signatures[i].toByteArray());
                // BigInteger(1, hash) reads the bytes as a positive number, and %064X pads it to
                // 64 digits, restoring leading zero bytes. A hash starting 0x00 0x1A therefore
                // gives a string starting "001A".
                sigs[i] = String.format("%064X", new BigInteger(1, hash)); // hex value to string
            }
            return sigs;
        } catch (NoSuchAlgorithmException e) {
            // catch "SHA-256" not found
            ExceptionLogger.logStackTrace("MA", "", e);
            // In this case the caller gets null rather than an empty array.
            return null;
        }
    }


    /** Starts package monitoring. */
    @Override
    public final String startPackageMonitor(final Context context) {
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(context));
        final PackageEventManager m = PackageEventManager.getInstance();
        // startMonitoring replaces any monitor already running; this method always returns null.
        m.startMonitoring(context);
        return null;
    }

    /** Stops package monitoring. */
    @Override
    public final String stopPackageMonitor(final Context context) {
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(context));
        final PackageEventManager m = PackageEventManager.getInstance();
        m.stopMonitoring(context);
        return null;
    }

    /** Package monitoring callback. Rescans all installed packages,
     unless a package removal is reported while isDeviceCompliant() holds.
     @param context
     @param action */
    @Override
    public final String onPackageEvent(final Context context, final String action) {
        ExceptionLogger.logError(new Throwable(), "MA", String.valueOf(context));
        // A removal while isDeviceCompliant() holds skips the rescan. Every other action, including the
        // empty one, rescans all installed packages.
        if ("PACKAGE_REMOVED".equals(action) && this.mtdManager.isDeviceCompliant() ) {
            return null;
        }

        // Names come from the full list of installed packages, system packages included, and are
        // scanned as one batch through scanPackages.
        final List<InstalledPackage> installedPackages = InstalledPackages.listInstalledPackages(context);
        List<String> names = new ArrayList<>();
        for (InstalledPackage pack: installedPackages) {
            names.add(pack.packageName);
        }

        this.scanPackages(context, names.toArray(new String[0]));

        return null;
    }

    /** Notifies the MTD manager that a package was uninstalled.
     @param packageName  name of the removed app. */
    @Override
    public final void onPackageRemoved(final String packageName) {
        ExceptionLogger.logError(new Throwable(), "MA", "");
        // Only reports the removal; a rescan comes from onPackageEvent.
        this.mtdManager.onPackageUninstalled(packageName);
    }

    private static MtdAgent instance = null;

    private MtdManager mtdManager;
    private DataCollectionManager uploader;
    private ThreatDefenseConfig lastPolicy;
    /**
     * Static, so all agent instances share it. It starts true, and runScan sets it again whenever
     * the policy changes.
     */
    private static boolean scanPending = true;
    private boolean scanActive = false;
    private Context context;
    protected int policyResult = 0;

    private MtdEventHandler scanSettings;

    /**
     Result of comparing the current policy with the last one:
     FLAG_FIRST when unchanged, FLAG_SECOND when changed.
     */
    public static final class ScanFlags {
        /**
         * comparePolicy returns these values, and its log message subtracts 1 from them.
         */
        public static final int FLAG_FIRST  =  1;
        public static final int FLAG_SECOND =  2;
        private static final int[] flagValues = {FLAG_FIRST, FLAG_SECOND};

        protected ScanFlags() {}
    }
}
