package stubs.gd;

import com.solmetro.gd.ndkproxy.util.PrefsConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the natives of the device profile (the GD native library): MtdEngine keeps the
 * profile, under the sensor data key "deviceInfo".
 */
@Implements(PrefsConfig.class)
public class ShadowPrefsConfig {

    @Implementation
    protected void ndkInit() {
    }

    @Implementation
    protected static void initDeviceInfo(String deviceGuid, String applicationGuid, String userId, String deviceId,
                                         String deviceModel, String deviceBrand, int androidVersion, String deviceID,
                                         String deviceHWAddress, String deviceBTAddress, String userID,
                                         String clientApplicationVersion, String clientApplicationName,
                                         String clientVendorName) {
        MtdEngine.inject("deviceInfo", Arrays.asList(deviceGuid, applicationGuid, userId, deviceId, deviceModel,
                deviceBrand, androidVersion, deviceID, deviceHWAddress, deviceBTAddress, userID,
                clientApplicationVersion, clientApplicationName, clientVendorName));
    }
}
