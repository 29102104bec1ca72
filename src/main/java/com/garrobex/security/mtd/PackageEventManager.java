package com.garrobex.security.mtd;

import android.content.Context;

import com.garrobex.security.mtd.logging.ExceptionLogger;

/** Subscribes to package events issued by android system. */
public class PackageEventManager implements PackageEventListener {

    /**
     Starts the monitoring for package system events.
     @param context
     */
    public final synchronized void startMonitoring(final Context context) {
        // Any existing monitor is stopped first, so two monitors never deliver events at the same
        // time.
        ExceptionLogger.logError(new Throwable(), ASPCL, "");
        // Kept for onPackageEvent. It is null until the first startMonitoring call.
        this.context = context;
        if (monitor != null) {
            // This also stops the background service, which is started again just below.
            stopMonitoring(this.context);
        }
        context.startService(MTDBackgroundService.getLaunchIntent(context));
        monitor = new PackageMonitor();
        monitor.start(context, this);
    }

    /**
     Stops the monitoring for package system events.
     @param context
     */
    public final synchronized void stopMonitoring(final Context context) {
        ExceptionLogger.logError(new Throwable(), ASPCL, "");
        // The service is stopped even when no monitor is running, so a repeated call only repeats
        // stopService.
        context.stopService(MTDBackgroundService.getLaunchIntent(context));
        if (monitor != null) {
            monitor.stop(context);
            monitor = null;
        }
    }

    /**
     Called receiving a system event related to apps install or removal.
     Depending on event type an app scan or update is initiated.
     @param pname    name of the app
     @param pevent
     */
    @Override
    public final void onPackageEvent(final String pname, final String pevent) {
        ExceptionLogger.logError(new Throwable(), ASPCL, " " + pevent);
        // A switch on a String throws NullPointerException for a null pevent. The case labels must
        // match the action names exactly, e.g. "PACKAGE_ADDED".
        switch (pevent) {
            case ADDED:
                AdvancedFingerprintView.getInstance().scanPackage(this.context, pname);
                break;
            case REPLACED:
                // A replacement is treated as a removal followed by a fresh scan, so data for the
                // old version is dropped before the new one is scanned.
                AdvancedFingerprintView.getInstance().onPackageRemoved(pname);
                AdvancedFingerprintView.getInstance().scanPackage(this.context, pname);
                break;
            case REMOVED:
                ExceptionLogger.logError(new Throwable(), ASPCL, "");
                AdvancedFingerprintView.getInstance().onPackageRemoved(pname);
                // The action is passed through so the receiver can tell a removal apart from other
                // events.
                AdvancedFingerprintView.getInstance().onPackageEvent(this.context, pevent);
                break;
            default:
                // no need to do anything
                break;
        }
    }


    public static PackageEventManager getInstance() {
        // Double-checked creation: only the first caller that reaches the inner check creates the
        // instance.
        if (instance == null) {
            synchronized (PackageEventManager.class) {
                if (instance == null) {
                    instance = new PackageEventManager();
                }
            }
        }
        return instance;
    }


    private PackageEventManager() {

    }

    private Context context;
    private PackageMonitor monitor = null;
    private static PackageEventManager instance = null;
    private static final String ADDED = "PACKAGE_ADDED";
    private static final String REPLACED = "PACKAGE_REPLACED";
    private static final String REMOVED = "PACKAGE_REMOVED";
    private static final String ASPCL = "ASPCL";
}
