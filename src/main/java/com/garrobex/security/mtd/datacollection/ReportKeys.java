/*
 * Holds the report vocabulary. SensorType gives each sensor a fixed integer id, which getId and
 * fromId map in both directions. The static strings are the key names that sensors pass to the
 * reporter when they push values, such as batteryLevel, applications or applicationsAdded.
 */
package com.garrobex.security.mtd.datacollection;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class ReportKeys
{
    /**
     * Ids run from 1 to 24 with no repeats; sensors copy theirs into sensorId in their
     * constructors.
     */
    public enum SensorType
    {
        ANALYTICS_IDENTITY(1),
        BATTERY_SENSOR(2),
        APPLICATIONS_SENSOR(3),
        MALICIOUS_APPLICATIONS_SENSOR(4),
        DOCUMENTS_SENSOR(5),
        FILES_SENSOR(6),
        SYSTEM_PROPERTIES_SENSOR(7),
        LOGS_SENSOR(8),
        PROC_MOUNTS_SENSOR(9),
        LIBRARIES_SENSOR(10),
        THREADS_SENSOR(11),
        NETWORKING_SENSOR(12),
        TRUSTED_SIGNING_IDENTITIES_SENSOR(13),
        DEVICE_ATTESTATION_SENSOR(14),
        SE_LINUX_STATUS_SENSOR(15),
        USB_STORAGE_SENSOR(16),
        GOOGLE_PLAY_SERVICES_VALIDITY_SENSOR(17),
        DEVICE_ADMIN_VALIDITY_SENSOR(18),
        STRONG_BOX_AVAILABILITY_SENSOR(19),
        DYNAMICS_INTEGRITY_SENSOR(20),
        KEY_CHAIN_STORE_SENSOR(21),
        BIDE_STATUS_SENSOR(22),
        BOOT_UPTIME_SENSOR(23),
        RUNTIME_INTEGRITY_SENSOR(24);

        private final int id;
        /**
         * Raw map from boxed Integer id to constant, filled once by the static block below.
         */
        private static Map typesById = new HashMap();

        /**
         * An enum's static initializer runs after all its constants are built, so values() is
         * complete here. The constructor could not fill the map, because static fields are not yet
         * initialized while the constants are being constructed.
         */
        static
        {
            SensorType[] types = SensorType.values();
            for (SensorType type: types )
                typesById.put(type.id, type);
        }

        SensorType(int id)
        {
            this.id = id;
        }
        /**
         * get boxes the int to an Integer that matches the stored keys. Ids with no constant, such
         * as 0 or 25, return null.
         */
        static SensorType fromId(int id)
        {
            return (SensorType) typesById.get(id);
        }

        final int getId() {
            return id;
        }
    }

    /**
     * Keys for the fields of per-application detail maps.
     */
    static String isSystemApplicationKey= "isSystemApplication";
    static String applicationNameKey= "applicationName";
    static String applicationPackageKey= "applicationPackage";
    static String applicationPackageVersionKey= "applicationPackageVersion";
    static String applicationPackageVersionCodeKey= "applicationPackageVersionCode";
    static String applicationPathKey= "applicationPath";
    static String applicationDataDirKey= "applicationDataDir";
    static String applicationCacheDirKey= "applicationCacheDir";
    static String applicationSaveDirKey= "applicationSaveDir";

    /**
     * Keys identifying the user and device.
     */
    static String userGuidKey= "userGUID";
    static String deviceNameKey= "deviceName";
    static String deviceIdentifierKey= "deviceIdentifier";
    static String deviceHardwareKey= "deviceHardware";
    static String deviceModelKey= "deviceModel";
    static String deviceLocaleKey= "deviceLocale";

    static String osNameKey= "osName";
    static String osBuildKey= "osBuild";
    static String osVersionKey= "osVersion";
    static String androidApiLevelKey= "androidAPILevel";
    static String appIdentifierKey= "appIdentifier";


    /**
     * Keys identifying the host app bundle and its entitlement.
     */
    static String appPackageBundleKey= "appPackageBundle";
    static String appPackageBundleVersionKey= "appPackageBundleVersion";
    static String appEntitlementIdKey= "appEntitlementID";
    static String appEntitlementVersionKey= "appEntitlementVersion";
    static String apiKeyName= "apiKey";

    static String collectionTimeStampKey= "collectionTimeStamp";
    static String fileSizeKey= "fileSize";
    static String systemPropertyValueKey= "systemPropertyValue";
    static String permissionNameKey= "permissionName";
    /**
     * Used by BatterySensor.onFinish for each pushed battery reading.
     */
    static String batteryLevelKey= "batteryLevel";
    static String batteryDrainKey= "batteryDrain";
    static String batteryStateKey = "batteryState";

    static String permissionGrantedKey= "permissionGranted";

    static String systemLogsKey= "systemLogs";
    static String procMountsKey= "procMounts";
    static String dalvikCacheFilesKey= "dalvikCacheFiles";
    static String systemPropertiesKey= "systemProperties";
    static String caCertsKey= "caCerts";
    static String logsKey= "logs";
    /**
     * ApplicationsSensor pushes its full scan under this key, and single-package events under the
     * added, updated and removed keys below.
     */
    static String applicationsKey= "applications";
    static String filesKey= "files";
    static String filePermissionsKey= "filePermissions";
    static String applicationsAddedKey= "applicationsAdded";
    static String applicationsUpdatedKey= "applicationsUpdated";
    static String applicationsRemovedKey= "applicationsRemoved";
    static String filesAddedKey= "filesAdded";
    static String filesUpdatedKey= "filesUpdated";
    static String filesRemovedKey= "filesRemoved";
    static String filePathKey= "filePath";
    static String systemPropertyNameKey= "systemPropertyName";
    static String applicationPermissionsEntitlementsKey= "applicationPermissionsEntitlements";
    static String secureDbStorageSelfTestKey= "secureDBStorageSelfTest";
    static String secureFileStorageSelfTestKey= "secureFileStorageSelfTest";

}
