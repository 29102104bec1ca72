/*
 * Reports only the legacy device ID. Each registered callback starts a task that resolves the ID
 * on a background thread and hands it to the callback when the task completes on the main thread.
 */
package com.garrobex.security.mtd.deviceid2;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.deviceidsource.DeviceIdResolver;
import com.solmetro.gt.deviceid.DeviceIdCallback;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class LegacyDeviceId extends DeviceIdControlBase {

    private String legacyId;

    @Override
    protected final void startRequest() {
        new LegacyIdTask().execute();
    }

    @Override
    protected final void notifyCallback() {
        DeviceIdCallback  callback = getCallback();
        if (callback != null) {
            GTLog.logMessage(14, "DeviceIDControlBase doDeviceIDCallback returning legacyDeviceID \n");
            callback.onDeviceID(legacyId, null);
        }
    }

    final class LegacyIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return calculateLegacyId();
        }

        @Override
        protected final void onPostExecute(String result) {
            onIdReady(result);
        }

        /**
         * Any exception from the resolver is logged and becomes a null result, which is still
         * passed on to the callback.
         */
        private static String calculateLegacyId() {
            String legacyDeviceId = null;
            try {
                legacyDeviceId = DeviceIdResolver.getDeviceId(AppContextProvider.getInstance().getContext());
            } catch (Exception e) {
                GTLog.logMessage(12, "DeviceIDControl Error generating ID =" + e.getMessage() + Log.getStackTraceString(e) + "\n");
            }
            return legacyDeviceId;
        }

        private void onIdReady(String result) {
            super.onPostExecute(result);
            // The field holds the latest result, so each request overwrites the previous ID, even
            // with null.
            legacyId = result;
            notifyCallback();
        }

    }

}
