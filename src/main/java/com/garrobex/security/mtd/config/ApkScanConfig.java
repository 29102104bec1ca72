/*
 * Holds APK scanning settings as public fields that callers read and write directly. The
 * constructor sets every flag to false and every list to a new empty raw ArrayList, so no list
 * starts as null.
 */
package com.garrobex.security.mtd.config;

import java.util.ArrayList;

public class ApkScanConfig {
    public boolean mEnabled;
    public boolean mSystemAppsScanEnabled;  // Default is false

    public boolean mAPkWhiteListPriority;
    public boolean mApkBlackListPriority;

    /**
     * These are raw lists, so any element type can be stored in them and nothing here checks the
     * entries.
     */
    public ArrayList mAppsWhiteList;
    public ArrayList mCertWhiteList;
    public ArrayList mAppsBlackList;
    public ArrayList mCertBlackList;

    public ApkScanConfig() {
        mEnabled                    = false;
        mSystemAppsScanEnabled      = false;
        mAPkWhiteListPriority      = false;
        mApkBlackListPriority       = false;
        mAppsWhiteList              = new ArrayList();
        mCertWhiteList              = new ArrayList();
        mAppsBlackList              = new ArrayList();
        mCertBlackList              = new ArrayList();
    }
}
