/*
 * Abstract entry point to the threat-defence agent. Callers get the agent from MtdAgent through
 * getInstance and then drive it with lifecycle calls, scan requests and package events. The
 * package-monitor calls and onPackageEvent return a String; scans and lifecycle calls return
 * nothing.
 */
package com.garrobex.security.mtd;

import android.content.Context;

/**
 * The threat-defence agent as the SDK reaches it: the native side's calls through
 * gd.ndkproxy.util.NotifHandler (app start, resume, pause, a new scan mode) and the package events
 * of PackageEventManager. MtdAgent is the agent.
 */
public abstract class AdvancedFingerprintView {

    /**
     * The constructor is protected, so only subclasses and this package can construct the class;
     * every other caller goes through getInstance.
     */
    protected AdvancedFingerprintView() {
    }

    /**
     * Every call delegates to MtdAgent.getInstance, so that method decides whether all callers
     * share one agent.
     */
    public static AdvancedFingerprintView getInstance() {
        return MtdAgent.getInstance();
    }

    public abstract void onAppStart(Context context);

    public abstract void onAppResume(Context context);

    public abstract void onAppPause(Context context);

    public abstract void scanApks(Context context, ScanTypes.ScanMode scanMode);

    public abstract void scanPackage(Context context, String packageName);

    public abstract String startPackageMonitor(Context context);

    public abstract String stopPackageMonitor(Context context);

    /**
     * action is the short action name that PackageMonitor produces, such as PACKAGE_REMOVED.
     */
    public abstract String onPackageEvent(Context context, String action);

    public abstract void onPackageRemoved(String packageName);
}
