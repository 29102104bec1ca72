/*
 * Chooses a device identifier by user and API level. Non-system users get the secure ANDROID_ID.
 * The system user gets an empty string without READ_PHONE_STATE or above API 28. Otherwise it gets
 * the telephony device ID, falling back first to the hardware serial and then to ANDROID_ID when a
 * candidate fails validation. The two telephony variants differ only in how they read the serial:
 * Build.SERIAL up to API 25 and Build.getSerial() for 26 to 28.
 */
package com.garrobex.security.mtd.deviceidsource;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.regex.Pattern;

public final class DeviceIdResolver {

    /**
     * The result can be null only on the non-system-user path, where ANDROID_ID is returned
     * unchecked. The telephony paths throw instead when neither the serial nor ANDROID_ID passes
     * isUsableId.
     */
    public static String getDeviceId(final Context context) throws Exception {
        String deviceID;
        if (!isSystemUser2(context)) {
            GTLog.logTagged(14, "GTDeviceID", "initDeviceId Non User0 deviceID used\n");
            deviceID = getAndroidId(context);
        } else {
            if (!isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                // Permission is not granted yet
                deviceID = "";
            } else {
                GTLog.logTagged(14, "GTDeviceID", "initDeviceId User0 deviceID used API level = " + Build.VERSION.SDK_INT + "\n");
                // Example: SDK 25 uses getDeviceIdApi25, SDK 27 uses getLegacyDeviceId, and SDK 29
                // yields an empty string even with the permission granted.
                if (Build.VERSION.SDK_INT <= 25) {
                    deviceID = getDeviceIdApi25(context);
                } else if (Build.VERSION.SDK_INT <= 28) {
                    deviceID = getLegacyDeviceId(context);
                } else {
                    deviceID = "";
                }
            }
        }
        return deviceID;
    }


    private static boolean isPermissionGranted(Context context, String permission) {
        final int res = context.getApplicationContext().checkSelfPermission(permission);
        GTLog.logTagged(16, "GTDeviceID","checkPermissionGranted Permission =" + permission + " isgranted = " + res + "\n");
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isSystemUser2(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);//$NON-NLS-1$
        // UserManager.isSystemUser reports whether the calling process runs as the device's system
        // user, user 0.
        return userManager.isSystemUser();
    }

    private static String getAndroidId(Context context) {
            String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

        // android_id may be null
        return androidId;
    }

    private static String getLegacyDeviceId(Context context) throws  SecurityException,Exception{
        String deviceID;

        TelephonyManager telephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);

        // deviceID is expected to be at least 14 hex digits long.
        deviceID = telephonyManager.getDeviceId();
        if (isValidImei(deviceID)) {
            GTLog.logTagged(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from TelephonyID" + "\n");
        } else {
            // If no device id, then try to read serial no.
            deviceID = Build.getSerial();

            GTLog.logTagged(16, "GTDeviceIDO_AND_ABOVE", "Device Phone Type = " + Integer.toString(telephonyManager.getPhoneType()) + "\n");

            // Fall back to android_id when the serial number is not usable.
            if (!isUsableId(deviceID)) {
                deviceID = Secure.getString(context.getContentResolver(),Secure.ANDROID_ID);

                if (!isUsableId(deviceID)) {
                    throw new Exception("Error Cannot create unique DeviceID");

                }
                GTLog.logTagged(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from AndroidID" + "\n");
            } else {
                GTLog.logTagged(16, "GTDeviceIDO_AND_ABOVE", "DeviceID derived from SerialNo" + "\n");
            }
        }
        return deviceID;
    }

    private static String getDeviceIdApi25(Context context) throws SecurityException, Exception{
        String deviceID;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // deviceID is expected to be at least 14 hex digits long.
        deviceID = telephonyManager.getDeviceId();
        if (isValidImei(deviceID)) {
            GTLog.logTagged(16, "GTDeviceIDM_AND_N", "DeviceID derived from TelephonyID" + "\n");
        } else {
            // If no device id, then try to read serial no.
            deviceID = Build.SERIAL;

            GTLog.logTagged(16, "GTDeviceIDM_AND_N", "Device Phone Type = " + Integer.toString(telephonyManager.getPhoneType()) + "\n");

            // Fall back to android_id when the serial number is not usable.
            if (!isUsableId(deviceID)) {
                deviceID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

                if (!isUsableId(deviceID)) {
                    throw new Exception("Error Cannot create unique DeviceID");
                }
                GTLog.logTagged(16, "GTDeviceIDM_AND_N", "DeviceID derived from AndroidID" + "\n");
            } else {
                GTLog.logTagged(16, "GTDeviceIDM_AND_N", "DeviceID derived from SerialNo" + "\n");
            }
        }
        return deviceID;
    }

    /**
     * Example: "49015420323751" (14 decimal digits) passes; "AAAAAAAAAAAAAA" fails as a repeated
     * character; "4901542032375" fails at 13 characters; a value containing a dash fails the
     * pattern.
     */
    private static boolean isValidImei(String deviceID) {
        // The device ID may be null.
        // Accept at least 14 hex digits that are not all the same character,
        // excluding one fixed value.

        return (deviceID != null &&
            deviceID.length() >= 14 && Pattern.matches("[\\da-fA-F]{14,}", deviceID) &&
            !isRepeatedChar(deviceID)
            && !deviceID.equals("358240051111110")
        );
    }

    /**
     * The order of checks matters: the empty check comes before isRepeatedChar, which reads
     * charAt(0) and would throw on an empty string. "unknown" is matched case-sensitively, while
     * the EMULATOR prefix is matched after upper-casing, so "emulator-5554" is rejected.
     */
    private static boolean isUsableId(String id) {
        if (id == null || id.length() == 0) {
            return false;
        } else if (isRepeatedChar(id)) {
            return false;
        } else if ("unknown".equals(id)) {
            // the string "unknown" is not a usable identifier
            return false;
        } else if (id.toUpperCase().startsWith("EMULATOR")) {
            // Emulator identifiers are rejected
            return false;
        }
        return true;
    }

    /**
     * Requires a non-empty string. The loop stops at the first character that differs from the
     * first one, so ii reaches count only when all characters match. Example: "0000" ends with
     * ii=4=count and gives true; "0010" stops at ii=2 and gives false. A one-character string
     * counts as repeated.
     */
    private static boolean isRepeatedChar(String id) {
        int ii;
        char first = id.charAt(0);
        int count = id.length();
        for(ii = 1; ii < count; ii++) {
            if (id.charAt(ii) != first) {
                break;
            }
        }
        return ii ==  count;
    }
}
