package com.garrobex.security.mtd.config;

import com.solmetro.gd.ndkproxy.util.ToolbarConfig;
import com.solmetro.gd.ndkproxy.util.ViewConfig;
import com.solmetro.gd.ndkproxy.util.WidgetConfig;

import java.util.ArrayList;

/**
 * <p>Threat Defense container  and accessor object.</p>
 */

public class ThreatDefenseConfig {

    // mTD container and accessor support

    protected boolean           mEnabled;
    protected String            mEntitlementId;     // Infinity proof of entitlement
    protected String            mInfinityURL;       // Infinity URL

    /**
     * WiFi and cellular each have their own upload flag, monthly limit and maximum APK size. The
     * two sets are independent, and all of them start off or at zero.
     */
    protected boolean           mWifiUpload;        // Allow upload on WiFi
    protected long              mWifiMonthlylimit;
    protected long              mWifiMaxApkSize;
    protected boolean           mCellularUpload;    // Allow upload over cellular
    protected long              mCellMonthlylimit;
    protected long              mCellMaxApkSize;
    protected boolean           mManagedWorkspace;

    protected ToolbarConfig     mApk;               // APK scanning feature
    protected ViewConfig        mSafeBrowsing;      // Safe browsing feature
    protected WidgetConfig      mDataCollection;    // Data Collection feature

    /**
     * Starts with every feature and both upload channels off and every limit at zero.
     * mEntitlementId and mInfinityURL are not set here, so their getters return null until
     * something assigns them.
     */
    public ThreatDefenseConfig() {
        mEnabled              = false;
        mWifiUpload           = false;
        mWifiMonthlylimit     = 0;
        mWifiMaxApkSize       = 0;
        mCellularUpload       = false;
        mCellMonthlylimit     = 0;
        mCellMaxApkSize       = 0;

        mManagedWorkspace     = false;

        // The three feature holders are created here, so getters that read their fields do not hit
        // a null holder unless a later assignment replaces one with null.
        mApk                  = new ToolbarConfig();
        mSafeBrowsing         = new ViewConfig();
        mDataCollection       = new WidgetConfig();
    }


    /* --------------------------------------------------------------------------------------
     * ThreatDefense Config getters
     * -------------------------------------------------------------------------------------*/

    public boolean isEnabled() {
        return mEnabled;
    }

    public final String getmEntitlementId() {
        return mEntitlementId;
    }     // Gets the entitlement id for Infinity.

    // Checks if APK scanning is enabled.
    public boolean isApkScanningEnabled() {
        return mApk.mEnabled;
    }

    // Checks if System Apps scanning is enabled.
    public boolean isApkScanningSystemAppsEnabled() {
        return mApk.mSystemAppsScanEnabled;
    }

    // Retrieves the current Infinity URL.
    public final String getInfinityURL() {
        return mInfinityURL;
    }

    // Checks if the APK scan apps white list has priority.
    public boolean isApkWhiteListPriority() {
        return mApk.mAPkWhiteListPriority;
    }

    // Checks if the APK scan apps black list has priority.
    public boolean isApkBlackListPriority() {
        return mApk.mApkBlackListPriority;
    }

    /**
     * Copies only the String elements of a raw list into a new typed list and drops anything else.
     * Example: ["a", 5, null, "b"] yields ["a", "b"], because null fails instanceof. An empty list
     * gives an empty result, and a null list throws NullPointerException from the loop.
     */
    protected ArrayList<String> convertToGeneric(ArrayList list) {
        ArrayList<String> result = new ArrayList<String>();
        for (Object o : list) {
            if (o instanceof String) {
                result.add((String) o);
            }
        }
        return result;
    }

    // Retrieves the apps white list for APK scanning.
    public final ArrayList<String> getAppsWhiteList() {
        // Each call builds a fresh list, so changes the caller makes to it do not reach mApk.
        return convertToGeneric(mApk.mAppsWhiteList);
    }

    // Retrieves the certificate white list for APK scanning.
    public final ArrayList<String> getCertWhiteList() {
        return convertToGeneric(mApk.mCertWhiteList);
    }

    /// Retrieves the Apps black list for APK scanning.
    public final ArrayList<String> getAppsBlackList() {
        return convertToGeneric(mApk.mAppsBlackList);
    }

    // Retrieves the certificate black list for APK scanning.
    public final ArrayList<String> getCertBlackList() {
        return convertToGeneric(mApk.mCertBlackList);
    }

    public boolean isWiFiUploadEnabled() {
        return mWifiUpload;
    }    // Checks if the usage of the WiFi channel by data upload is enabled

    // Gets the monthly limit on consumption of the WIFI channel by data uploads.
    public final long getWiFiMonthlyLimit() {
        return mWifiMonthlylimit;
    }

    // Gets the maximum APK size for upload over WiFi.
    public final long getWiFiMaxApkSize() {
        return mWifiMaxApkSize;
    }

    // Checks if the usage of the cellular channel by data upload is enabled.
    public boolean isCellularUploadEnabled() {
        return mCellularUpload;
    }

    //  Gets the monthly limit on consumption of the cellular channel by data uploads.
    public final long getCellularMonthlyLimit() {
        return mCellMonthlylimit;
    }

    // Gets the maximum size the APK file in order for the file to be uploaded.
    public final long getCellularMaxApkSize() {
        return mCellMaxApkSize;
    }

    /* --------------------------------------------------------------------------------------
     * Safe browsing Config getters
     * -------------------------------------------------------------------------------------*/

    // Checks if the safe browsing feature is enabled.
    public boolean isSafeBrowsingEnabled() {
        return mSafeBrowsing.mEnabled;
    }

    // Gets the default Safe Browsing action configuration
    public final SafeBrowsingConfig.DefaultAction getSafeBrowsingDefaultAction() {
        // mAction is mapped through DefaultAction.fromId, so any id other than 0 or 1 comes back
        // as null and callers must handle that.
        return SafeBrowsingConfig.DefaultAction.fromId(mSafeBrowsing.mAction);
    }

    // Gets  the list of white listed URLs for safe browsing.
    public final ArrayList<String> getSafeBrowsingWhiteList() {
        // The safe browsing lists are returned as the stored reference, not a copy. Changing the
        // returned list changes this configuration.
        return mSafeBrowsing.mWhiteList;
    }

    // Gets  the list of black listed URLs for safe browsing.
    public final ArrayList<String> getSafeBrowsingBlackList() {
        return mSafeBrowsing.mBlackList;
    }

    // Gets the apps enabled for safe browsing.
    public final ArrayList<String> getSafeBrowsingEnabledApps() {
        return mSafeBrowsing.mEnabledApps;
    }

    // Gets the list of BlackBerry infrastructure white listed URLs for safe browsing.
    public final ArrayList<String> getSafeBrowsingBBInfrastructureWhitelistUrls() {
        return mSafeBrowsing.mBBInfraWhitelistUrls;
    }

    // Checks if the Infinity action configuration can be overridden.
    public boolean isSafeBrowsingInfinityUserOverrideAllowed() {
        return mSafeBrowsing.mOffdeviceActionOverride;
    }

    // Checks if Infinity detection is enabled.
    public boolean isSafeBrowsingInfinityDetectionEnabled() {
        return mSafeBrowsing.mOffdeviceDetection;
    }

    // Checks if the on device action configuration can be overridden.
    public boolean isSafeBrowsingOnDeviceUserOverrideAllowed() {
        return mSafeBrowsing.mOndeviceActionOverride;
    }

    // Checks if on device lookups should be done on URLs.
    public boolean isSafeBrowsingOnDeviceDetectionEnabled() {
        return mSafeBrowsing.mOndeviceDetection;
    }

    // Checks if hashed URLs are sent to Infinity.
    public boolean sendHashedURLsToInfinity() {
        return mSafeBrowsing.mRemoteDetectionHash;
    }

    // Checks if plain text URLs are sent to Infinity.
    public boolean sendPlainTextURLsToInfinity() {
        return mSafeBrowsing.mRemoteDetectionPlain;
    }

    /* --------------------------------------------------------------------------------------
     * DataCollection Config getters
     * -------------------------------------------------------------------------------------*/

    // Checks if data collection is enabled.
    public boolean isDataCollectionEnabled() {
        return mDataCollection.mDataCollectionEnabled;
    }

    /**
     * Upload interval and channel are returned as raw ints, with no range check or mapping done
     * here.
     */
    public int getDataCollectionUploadInterval() {
        return mDataCollection.mUploadInterval;
    }

    public int getDataCollectionUploadChannel() {
        return mDataCollection.mUploadChannel;
    }

    /**
     * Returns mUploadMaxSize as a long value, not a boolean.
     */
    public long isDataCollectionUploadMaxSize() {
        return mDataCollection.mUploadMaxSize;
    }

    public long getDataCollectionUploadCellularMaxSize() {
        return mDataCollection.mUploadCellularMaxSize;
    }

    public long getDataCollectionUploadMaxStorageSize() {
        return mDataCollection.mUploadMaxStorageSize;
    }

    /**
     * Each sensor below exposes the same three values, read straight from mDataCollection: an
     * enabled flag, a poll start and a poll interval. No validation or defaults are applied here.
     */
    public boolean isDataCollectionAnalyticsIdentitySensorEnabled() {
        return mDataCollection.mAnalyticsIdentityEnabled;
    }

    public int getDataCollectionAnalyticsIdentitySensorPollStart() {
        return mDataCollection.mAnalyticsIdentityPollStart;
    }

    public int getDataCollectionAnalyticsIdentitySensorPollInterval() {
        return mDataCollection.mAnalyticsIdentityPollInterval;
    }

    public boolean isDataCollectionBatterySensorEnabled() {
        return mDataCollection.mBatterySensorEnabled;
    }

    public int getDataCollectionBatterySensorPollStart() {
        return mDataCollection.mBatterySensorPollStart;
    }

    public int getDataCollectionBatterySensorPollInterval() {
        return mDataCollection.mBatterySensorPollInterval;
    }

    public boolean isDataCollectionThreadsSensorEnabled() {
        return mDataCollection.mThreadsSensorEnabled;
    }

    public int getDataCollectionThreadsSensorPollStart() {
        return mDataCollection.mThreadsSensorPollStart;
    }

    public int getDataCollectionThreadsSensorPollInterval() {
        return mDataCollection.mThreadsSensorPollInterval;
    }

    public boolean isDataCollectionAppsSensorEnabled() {
        return mDataCollection.mAppsSensorEnabled;
    }

    public int getDataCollectionAppsSensorPollStart() {
        return mDataCollection.mAppsSensorPollStart;
    }

    public int getDataCollectionAppsSensorPollInterval() {
        return mDataCollection.mAppsSensorPollInterval;
    }

    public boolean isDataCollectionFilesSensorEnabled() {
        return mDataCollection.mFilesSensorEnabled;
    }

    public int getDataCollectionFilesSensorPollStart() {
        return mDataCollection.mFilesSensorPollStart;
    }

    public int getDataCollectionFilesSensorPollInterval() {
        return mDataCollection.mFilesSensorPollInterval;
    }

    public boolean isDataCollectionPropertiesSensorEnabled() {
        return mDataCollection.mPropertiesSensorEnabled;
    }

    public int getDataCollectionPropertiesSensorPollStart() {
        return mDataCollection.mPropertiesSensorPollStart;
    }

    public int getDataCollectionPropertiesSensorPollInterval() {
        return mDataCollection.mPropertiesSensorPollInterval;
    }

    public boolean isDataCollectionLibrariesSensorEnabled() {
        return mDataCollection.mLibrariesSensorEnabled;
    }

    public int getDataCollectionLibrariesSensorPollStart() {
        return mDataCollection.mLibrariesSensorPollStart;
    }

    public int getDataCollectionLibrariesSensorPollInterval() {
        return mDataCollection.mLibrariesSensorPollInterval;
    }

    public boolean isDataCollectionNetworkingSensorEnabled() {
        return mDataCollection.mNetworkingSensorEnabled;
    }

    public int getDataCollectionNetworkingSensorPollStart() {
        return mDataCollection.mNetworkingSensorPollStart;
    }

    public int getDataCollectionNetworkingSensorPollInterval() {
        return mDataCollection.mNetworkingSensorPollInterval;
    }

    public boolean isDataCollectionCertificateSensorEnabled() {
        return mDataCollection.mCertificateSensorEnabled;
    }

    public int getDataCollectionCertificateSensorPollStart() {
        return mDataCollection.mCertificateSensorPollStart;
    }

    public int getDataCollectionCertificateSensorPollInterval() {
        return mDataCollection.mCertificateSensorPollInterval;
    }

    public boolean isDataCollectionDeviceSecuritySensorEnabled() {
        return mDataCollection.mDeviceSecuritySensorEnabled;
    }

    public int getDataCollectionDeviceSecuritySensorPollStart() {
        return mDataCollection.mDeviceSecuritySensorPollStart;
    }

    public int getDataCollectionDeviceSecuritySensorPollInterval() {
        return mDataCollection.mDeviceSecuritySensorPollInterval;
    }

}
