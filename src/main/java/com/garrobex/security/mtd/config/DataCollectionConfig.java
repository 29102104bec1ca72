/*
 * Holds data-collection settings: upload limits, plus an enabled flag, a poll start and a poll
 * interval for each of ten sensor groups. All fields are public and mutable, and no value is
 * checked. The constructor clears every flag and zeroes every number, so a new instance describes
 * collection switched off.
 */
package com.garrobex.security.mtd.config;

public class DataCollectionConfig {
    public boolean mDataCollectionEnabled;
    /**
     * The upload interval and channel are bare ints with no range check here, and both start at 0.
     */
    public int mUploadInterval;
    public int mUploadChannel;
    /**
     * Size limits are long while the poll settings are int, so a limit above Integer.MAX_VALUE
     * (2,147,483,647) still fits.
     */
    public long mUploadMaxSize;
    public long mUploadCellularMaxSize;
    public long mUploadMaxStorageSize;

    public boolean mAnalyticsIdentityEnabled;
    public int mAnalyticsIdentityPollStart;
    public int mAnalyticsIdentityPollInterval;

    /**
     * Every sensor group repeats this triple of enabled flag, poll start and poll interval. A new
     * group needs all three fields, plus their reset in the constructor, to stay in step with the
     * rest.
     */
    public boolean mBatterySensorEnabled;
    public int mBatterySensorPollStart;
    public int mBatterySensorPollInterval;

    public boolean mThreadsSensorEnabled;
    public int mThreadsSensorPollStart;
    public int mThreadsSensorPollInterval;

    public boolean mAppsSensorEnabled;
    public int mAppsSensorPollStart;
    public int mAppsSensorPollInterval;

    public boolean mFilesSensorEnabled;
    public int mFilesSensorPollStart;
    public int mFilesSensorPollInterval;

    public boolean mPropertiesSensorEnabled;
    public int mPropertiesSensorPollStart;
    public int mPropertiesSensorPollInterval;

    public boolean mLibrariesSensorEnabled;
    public int mLibrariesSensorPollStart;
    public int mLibrariesSensorPollInterval;

    public boolean mNetworkingSensorEnabled;
    public int mNetworkingSensorPollStart;
    public int mNetworkingSensorPollInterval;

    public boolean mCertificateSensorEnabled;
    public int mCertificateSensorPollStart;
    public int mCertificateSensorPollInterval;

    public boolean mDeviceSecuritySensorEnabled;
    public int mDeviceSecuritySensorPollStart;
    public int mDeviceSecuritySensorPollInterval;


    /**
     * Each value set here equals the default that Java already gives a new field, false or 0. A
     * fresh instance therefore has collection off and every interval at 0.
     */
    public DataCollectionConfig() {
        mDataCollectionEnabled              = false;
        mUploadInterval                     = 0;
        mUploadChannel                      = 0;
        mUploadMaxSize                      = 0;
        mUploadCellularMaxSize              = 0;
        mUploadMaxStorageSize               = 0;
        mAnalyticsIdentityEnabled           = false;
        mAnalyticsIdentityPollStart         = 0;
        mAnalyticsIdentityPollInterval      = 0;
        mBatterySensorEnabled               = false;
        mBatterySensorPollStart             = 0;
        mBatterySensorPollInterval          = 0;
        mThreadsSensorEnabled               = false;
        mThreadsSensorPollStart             = 0;
        mThreadsSensorPollInterval          = 0;
        mAppsSensorEnabled                  = false;
        mAppsSensorPollStart                = 0;
        mAppsSensorPollInterval             = 0;
        mFilesSensorEnabled                 = false;
        mFilesSensorPollStart               = 0;
        mFilesSensorPollInterval            = 0;
        mPropertiesSensorEnabled            = false;
        mPropertiesSensorPollStart          = 0;
        mPropertiesSensorPollInterval       = 0;
        mLibrariesSensorEnabled             = false;
        mLibrariesSensorPollStart           = 0;
        mLibrariesSensorPollInterval        = 0;
        mNetworkingSensorEnabled            = false;
        mNetworkingSensorPollStart          = 0;
        mNetworkingSensorPollInterval       = 0;
        mCertificateSensorEnabled           = false;
        mCertificateSensorPollStart         = 0;
        mCertificateSensorPollInterval      = 0;
        mDeviceSecuritySensorEnabled        = false;
        mDeviceSecuritySensorPollStart      = 0;
        mDeviceSecuritySensorPollInterval   = 0;
    }
}
