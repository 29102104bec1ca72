/*
 * Runs the BbdDeviceId chain while also resolving a legacy ID, reports both together, and never
 * skips generation.
 */
package com.garrobex.security.mtd.deviceid2;

import android.util.Log;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.deviceidsource.DeviceIdResolver;
import com.solmetro.gt.deviceid.DeviceIdCallback;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class BbdLegacyDeviceId extends BbdDeviceId {

    private String legacyId;

    @Override
    protected final void startRequest() {
        // The legacy ID is resolved synchronously before the chain starts, so it is ready for any
        // callback. If resolution throws, the previous value stays (null on the first request) and
        // the chain still starts.
        try {
            legacyId = DeviceIdResolver.getDeviceId(AppContextProvider.getInstance().getContext());
        } catch (Exception e) {
            GTLog.logMessage(12, "DeviceIDControl Error generating ID =" + e.getMessage() + Log.getStackTraceString(e) +"\n");
        }

        super.startRequest();
    }

    @Override
    protected final void notifyCallback() {
        DeviceIdCallback callback = getCallback();
        if (callback != null) {
            GTLog.logMessage(14, "GTDeviceID::DeviceIDControlImpl:: doDeviceIDCallback returning both BBDID and legacyId \n");
            callback.onDeviceID(getBbdId(), legacyId);
        }
    }

    @Override
    protected final boolean shouldSkipCalculation() {
        return false;
    }

}
