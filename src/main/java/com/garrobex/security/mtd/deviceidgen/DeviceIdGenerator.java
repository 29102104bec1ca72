/*
 * Supplies the device identifier kept in DeviceIdStore. getDeviceId fills an empty store with a
 * value from GTCrypto.getRandomStringBase64(32), saves it, and unregisters any active broadcast
 * receiver. getExistingDeviceId never generates a value. When the store is empty, it registers a
 * DeviceIdReceiver for the ID broadcast and returns an empty ID with status -1000. The static
 * registered flag tracks that receiver, so at most one is registered at a time.
 */
package com.garrobex.security.mtd.deviceidgen;

import android.content.IntentFilter;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.receiver.DeviceIdReceiver;
import com.garrobex.security.mtd.deviceid3.DeviceIdStore;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.crypto.GTCrypto;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class DeviceIdGenerator {

    private static boolean registered = false;
    private static DeviceIdReceiver receiver;


    public static BBDDeviceIDObject getDeviceId() {
        DeviceIdStore store = new DeviceIdStore();
        String deviceID = DeviceIdStore.readDeviceId();

        if(deviceID.isEmpty()) {
            // Generate new ID
            byte[] generatedBase64DeviceId = GTCrypto.getRandomStringBase64(32);
            // If the random value is null, the failure is logged, deviceID stays empty, and the
            // store call below still runs with that empty value.
            if (generatedBase64DeviceId != null) {
                deviceID = new String(generatedBase64DeviceId);
            } else {
                GTLog.logMessage(12, "DeviceIdGenerator::generateDeviceId() failed to generate random string.\n");
            }

            // Save generated DeviceID to store
            DeviceIdStore.storeDeviceId(
                deviceID,
                "Generated " + String.valueOf(System.currentTimeMillis())
            );
        }

        BBDDeviceIDObject deviceIDObject = new BBDDeviceIDObject(deviceID, 1);

        // After this path returns an ID, any receiver registered by getExistingDeviceId is removed
        // and the flag is cleared.
        if(registered) {
            unregisterDeviceIdReceiver();
        }

        return deviceIDObject;
    }

    public static BBDDeviceIDObject getExistingDeviceId() {
        DeviceIdStore store = new DeviceIdStore();
        String deviceID = DeviceIdStore.readDeviceId();
        if(deviceID.isEmpty()) {
            // Case #1: no stored deviceID, register for the device ID broadcast
            if (!registered) {
                // The flag check stops repeated calls from registering a second receiver and
                // overwriting the stored reference, which unregisterDeviceIdReceiver needs later.
                registerDeviceIdReceiver();
            }
            int statusCode = -1000;
            return  new BBDDeviceIDObject("", statusCode);
        } else {
            // Case #2: non-empty stored deviceID
            return new BBDDeviceIDObject(deviceID, 1001);
        }
    }

    static private void registerDeviceIdReceiver() {
        GTLog.logMessage(16, "GTDeviceID::DeviceIdGenerator::registerDeviceIDReceiver \n");
        receiver = new DeviceIdReceiver();
        IntentFilter filter = new IntentFilter("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST");
        AppContextProvider.getInstance().getContext().registerReceiver(receiver, filter);
        registered = true;
    }

    static private void unregisterDeviceIdReceiver() {
        GTLog.logMessage(16,"GTDeviceID::DeviceIdGenerator::unregisterDeviceIDReceiver \n");
        AppContextProvider.getInstance().getContext().unregisterReceiver(receiver);
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
