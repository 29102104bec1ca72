/*
 * Holds one shared DarkModeConfig subclass instance, created on the first getInstance call. Every
 * public method forwards directly to an inherited method: file scans, package removal, data
 * injection typed as float, string, array or map, policy reads, and status checks. Construction
 * calls init() once.
 */
package com.garrobex.security.mtd.engine;

import com.garrobex.security.mtd.ScanTypes;
import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.solmetro.gd.ndkproxy.util.DarkModeConfig;

import java.util.HashMap;

public final class MtdManager extends DarkModeConfig {
   private static MtdManager instance;

    protected MtdManager() {
        this.initialize();
    }

    public static MtdManager getInstance() {
        if(instance == null) {
            instance = new MtdManager();
        }

        return instance;
    }

    /**
     * A ClassNotFoundException from init() is caught and discarded, so construction still finishes
     * and the instance is returned.
     */
    private void initialize() {
        try {
            this.init();
        } catch (ClassNotFoundException e) {
            //empty catch
        }
    }

    public final void scanPath(String path) {
        this.scanFile(path);
    }

    public final void scanPaths(String[] paths, boolean recursive) {
        this.scanFiles(paths, recursive);
    }

    public final void onPackageUninstalled(String packageName) {
        this.packageUninstalled(packageName);
    }

    public final void pushFloat(long name, String contextId, float value) {
        this.injectDataFloat(name, contextId, value);
    }

    public final void pushString(long name, String contextId, String value) {
        this.injectDataString(name, contextId, value);
    }

    public final void pushArray(long name, String contextId, Object[] value) {
        this.injectDataArray(name, contextId, value);
    }

    public final void pushMap(long name, String contextId, HashMap value) {
        this.injectDataHashMap(name, contextId, value);
    }

    /**
     * Passes false to getMTDPolicy, while fullPolicy passes true.
     */
    public final ThreatDefenseConfig currentPolicy() {
        return this.getMTDPolicy(false);
    }

    public final ThreatDefenseConfig fullPolicy() {
        return this.getMTDPolicy(true);
    }

    public final boolean isMtdActive() {
        return this.isMTDEnabled();
    }

    public final boolean isLocked() {
        return this.isContainerLocked();
    }

    /**
     * Reports the inherited scan status for the given scan type.
     */
    public final ScanTypes.ScanMode scanStatus(ScanTypes.ScanType scanType) {
        return this.getScanStatus(scanType);
    }

   public final boolean isDeviceCompliant() {
      return this.isCompliant();
   }
}
