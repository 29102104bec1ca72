/*
 * The threat-defence engine is driven through native calls only. Protected members mean a subclass
 * does the calling: it starts the engine with init, feeds it scans, package removals and
 * timestamped sensor values, and reads back its policy and state.
 */
package com.solmetro.gd.ndkproxy.util;

import com.garrobex.security.mtd.ScanTypes;
import com.garrobex.security.mtd.config.ThreatDefenseConfig;

import java.util.HashMap;

/**
 * Native peer of the threat-defence engine: the scan records of packages and files, the data of
 * the sensors, and the engine's policy and state.
 */
public class DarkModeConfig {

    /**
     * Declares ClassNotFoundException, so callers must handle it even though the call is native.
     */
    protected native void init() throws ClassNotFoundException;

    protected native void scanFile(String path);

    protected native void scanFiles(String[] paths, boolean recursive);

    protected native void packageUninstalled(String packageName);

    protected native void injectDataFloat(long timestamp, String key, float value);

    protected native void injectDataString(long timestamp, String key, String value);

    /**
     * Sensor values come in four shapes, each with its own method, all keyed by a name and a
     * timestamp.
     */
    protected native void injectDataArray(long timestamp, String key, Object[] value);

    protected native void injectDataHashMap(long timestamp, String key, HashMap value);

    /**
     * @param refresh whether the engine reads the policy anew, else the one it has is given
     */
    protected native ThreatDefenseConfig getMTDPolicy(boolean refresh);

    protected native boolean isMTDEnabled();

    protected native boolean isContainerLocked();

    /**
     * Reports the mode for one scan type at a time.
     */
    protected native ScanTypes.ScanMode getScanStatus(ScanTypes.ScanType scanType);

    protected native boolean isCompliant();
}
