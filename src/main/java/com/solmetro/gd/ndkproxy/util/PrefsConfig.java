/*
 * Declares native methods that set up native state and read or set device, application and user
 * identifiers.
 */
package com.solmetro.gd.ndkproxy.util;

public class PrefsConfig {

    protected native void ndkInit();
    
    protected static native String getDeviceId();
    protected static native String getApplicationId();
    protected static native String getUserId();
    
    protected static native void setLegacyProvID(String legacyProvId);
    
    /**
     * Sends all device and client details to native code in one call. Parameters are positional,
     * and deviceId/deviceID and userId/userID are separate arguments.
     */
    protected static native void initDeviceInfo(String deviceGuid, String applicationGuid, String userId, String deviceId, String deviceModel, String deviceBrand, int androidVersion, String deviceID, String deviceHWAddress, String deviceBTAddress, String userID, String clientApplicationVersion, String clientApplicationName, String clientVendorName);  

}
