/*
 * Obtains a shared device ID through a chain of asynchronous steps driven by processState. It
 * first reads the locally stored ID in the background. If there is none, it binds in turn to each
 * other app's ID service found by PackageScanner, and if that also fails it generates one with
 * DeviceIdGenerator. Each success stores the ID under a label, sets the state to STORED, keeps the
 * ID in bbdId and calls notifyCallback; each failure advances the state and calls processState
 * again. An ID broadcast by another app can arrive at any time through onBroadcast and follows the
 * same store-and-notify path.
 */
package com.garrobex.security.mtd.deviceid2;

import android.content.Intent;
import android.os.AsyncTask;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.discovery.AppEntry;
import com.garrobex.security.mtd.discovery.PackageScanner;
import com.garrobex.security.mtd.deviceidgen.DeviceIdGenerator;
import com.garrobex.security.mtd.deviceidclient.DeviceIdConsumer;
import com.garrobex.security.mtd.deviceidclient.DeviceIdListener;
import com.garrobex.security.mtd.receiver.DeviceIdReceiver;
import com.garrobex.security.mtd.deviceid3.DeviceIdStore;
import com.solmetro.gt.deviceid.DeviceIdCallback;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subclasses change what the callback receives by overriding notifyCallback, and whether
 * generation runs by overriding shouldSkipCalculation; the step logic itself is fixed here.
 */
public class BbdDeviceId extends DeviceIdControlBase {

    /**
     * The last ID obtained from storage, a provider, a broadcast or generation; it stays null
     * until one of them succeeds.
     */
    private String bbdId;
    /**
     * Number of entries PackageScanner returned in this request's SEARCHING step. It is reset to 0
     * per request and decides later whether a generated ID is broadcast; it stays 0 if searching
     * never ran.
     */
    private int appCount;
    /**
     * Current ControlState value that processState dispatches on.
     */
    private int state;

    public BbdDeviceId() {
        // Starting in INIT makes the first request begin by checking storage.
        setState(ControlState.INIT);
    }

    /**
     * Runs when a callback is registered. Resetting appCount keeps a previous request's scan from
     * triggering a broadcast. A repeated request re-runs the step the machine is in: INIT or
     * STORED re-read storage, CALCULATING generates again, and WAITING does nothing.
     */
    @Override
    protected void startRequest() {
        appCount = 0;
        processState();
    }

    /**
     * Handles an ID another app broadcast. A non-empty ID is stored under a label ending in the
     * current epoch milliseconds, replaces bbdId and is reported at once, whatever step the
     * machine is in; an empty ID is ignored. The receiver is unregistered in both cases, so one
     * broadcast is handled per registration.
     */
    @Override
    public final void onBroadcast(String broadcastId, DeviceIdReceiver deviceIdReceiver) {
        GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::updateBroadcastedDeviceID" + broadcastId + "\n");
        if (!broadcastId.isEmpty()) {
            String storeName = "DeviceID Broadcasted " + System.currentTimeMillis();
            new DeviceIdStore().storeDeviceId(broadcastId, storeName);
            setState(ControlState.STORED);
            bbdId = broadcastId;
            notifyCallback();
        }
        AppContextProvider.getInstance().getContext().unregisterReceiver(deviceIdReceiver);
    }

    @Override
    public final void clear() {
        // Removes only the stored ID; bbdId and state are left as they are, so a later request
        // from STORED re-reads storage and, if it is now empty, moves on to searching.
        new DeviceIdStore().clearDeviceId();
    }

    protected final String getBbdId() {
        return bbdId;
    }

    private void setState(int newState) {
        state = newState;
    }

    /**
     * Runs one step for the current state and returns. Asynchronous steps continue in their task's
     * onPostExecute, which sets the next state and calls back here; only SEARCHING with no entries
     * recurses directly.
     */
    private void processState() {
        switch (state) {

            case ControlState.INIT:
            // STORED is treated like INIT, so every new request re-reads storage rather than
            // reusing bbdId.
            case ControlState.STORED: {

                if (state == ControlState.INIT) {
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_INIT \n");
                } else {
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_STORED \n");
                }

                new CheckStorageTask().execute();
                break;
            }

            case ControlState.SEARCHING: {

                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_SEARCHING \n");
                // The scan runs on the calling thread, and the list is handed to the task as its
                // single parameter.
                List<AppEntry> apps = new PackageScanner().getSortedEntries();
                appCount = apps.size();
                // With no entries, searching is skipped and the machine goes straight to
                // CALCULATING; appCount is then 0, so a generated ID is not broadcast.
                if (appCount > 0) {
                    new SearchProvidersTask().execute(apps);
                } else {
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::ProcessState STATE_SEARCHING No other BBD Apps to search for DeviceID \n setState - STATE_CALCULATING \n");
                    setState(ControlState.CALCULATING);
                    processState();
                }
                break;
            }

            case ControlState.CALCULATING: {

                // When the hook says to skip, the machine parks in WAITING without any callback,
                // and a later request in that state does nothing.
                if (shouldSkipCalculation()) {
                    setState(ControlState.WAITING);
                } else {
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_CALCULATING \n");
                    new CalculateDeviceIdTask().execute();
                }
                break;
            }

            case ControlState.WAITING: {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_WAITING \n");
                break;
            }

            default:
                break;

        }
    }

    /**
     * Skips generation whenever DeviceIdGenerator reports it is registered.
     */
    protected boolean shouldSkipCalculation() {
        return DeviceIdGenerator.isRegistered();
    }

    /**
     * Reports bbdId with no second ID. Without a registered callback the ID is still kept in bbdId
     * but not reported.
     */
    @Override
    protected void notifyCallback() {
        DeviceIdCallback callback = getCallback();
        if (callback != null) {
            GTLog.logMessage(14, "GTDeviceID::DeviceIDControlImpl:: doDeviceIDCallback returning BBDID\n");
            callback.onDeviceID(bbdId, null);
        }
    }

    /**
     * Reads the stored ID off the main thread, then decides in onPostExecute whether to report it
     * or start searching.
     */
    final class CheckStorageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return readStoredId();
        }

        @Override
        protected final void onPostExecute(String result) {
            onStoredIdRead(result);
        }

        private static String readStoredId() {
            return new DeviceIdStore().readDeviceId();
        }

        private void onStoredIdRead(String result) {
            super.onPostExecute(result);

            // A non-empty stored ID ends the chain; an empty one moves the machine to SEARCHING.
            if (!result.isEmpty()) {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask DeviceId Stored \n");
                setState(ControlState.STORED);
                bbdId = result;
                notifyCallback();
            } else {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask No DeviceId locally stored processNextState STATE_SEARCHING \n");
                setState(ControlState.SEARCHING);
                processState();
            }
        }

    }

    /**
     * Asks each scanned app's ID service in turn. The background thread blocks until the service
     * replies through onDeviceIdReceived, and the loop stops at the first non-empty ID.
     */
    final class SearchProvidersTask extends AsyncTask<List<AppEntry>, Void, Void> implements DeviceIdListener {

        /**
         * Lock and hand-off slot shared by the background scan and onDeviceIdReceived; it is
         * created lazily and dropped when a bind fails.
         */
        private AtomicReference<BBDDeviceIDObject> pending;
        /**
         * Set under the lock by onDeviceIdReceived. The scan waits in a loop on this flag, so a
         * reply that arrives before the wait starts is not missed and a spurious wakeup does not
         * end the wait.
         */
        private boolean received = false;
        /**
         * ID from the last provider asked; read in onPostExecute.
         */
        BBDDeviceIDObject result;
        /**
         * Package of the provider that supplied a non-empty ID, used as the storage label.
         */
        private String providerPackage;

        @Override
        public final Void doInBackground(List<AppEntry>... params) {
            return scanProviders(params);
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            onScanFinished();
        }

        private Void scanProviders(List<AppEntry>... params) {
            List<AppEntry> list = params[0];
            // Starting from an empty ID makes onScanFinished fall back to CALCULATING when no
            // provider answers with an ID.
            result = new BBDDeviceIDObject("", 0);
            providerPackage = "";

            int count = list.size();
            GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask: Number Providers = " + count + "\n");
            for (int i = 0; i < count; i++) {
                String providerPackage = list.get(i).getPackageName();
                // This app's own entry is skipped. If the list holds only this app, appCount is 1,
                // nothing is asked, CALCULATING follows, and the generated ID is then broadcast.
                if (providerPackage.equals(AppContextProvider.getInstance().getContext().getPackageName())) {
                    continue;
                }
                String providerName = list.get(i).getClassName();
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask retrieving DeviceId from  " + providerPackage + " using Service " + providerName
                        + "\n");
                // The slot is built from the current result, so a fresh lock is made after a
                // failed bind discarded the old one.
                if (pending == null) {
                    pending = new AtomicReference<BBDDeviceIDObject>(result);
                }
                // Cleared before each bind so that only a reply for this provider ends the wait.
                received = false;
                // A successful bind means a reply is expected; the thread then waits on the slot's
                // monitor until onDeviceIdReceived sets received.
                if (DeviceIdConsumer.getInstance().bindDeviceIdService(this, providerPackage, providerName)) {
                    synchronized (pending) {
                        try {
                            while (!received) {
                                pending.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The reply is taken and the slot emptied. A non-empty ID records its
                        // package and ends the loop; otherwise the next provider is tried.
                        result = pending.get();
                        pending.set(null);
                        String deviceId = result.getDeviceId();
                        if (!deviceId.isEmpty()) {
                            this.providerPackage = providerPackage;
                            break;
                        }
                    }
                } else {
                    // A failed bind resets result to empty and drops the slot, so
                    // onDeviceIdReceived ignores any reply until the next bind creates a new slot.
                    result = new BBDDeviceIDObject("", 0);
                    pending = null;
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after the scan. A found ID is stored under its provider's
         * package name and reported; otherwise the machine moves to CALCULATING.
         */
        private void onScanFinished() {
            String deviceId = result.getDeviceId();
            if (!deviceId.isEmpty()) {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask DeviceId Retrieved \n");
                String storeName = providerPackage + " " + System.currentTimeMillis();
                new DeviceIdStore().storeDeviceId(deviceId, storeName);
                setState(ControlState.STORED);
                bbdId = deviceId;
                notifyCallback();
            } else {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask No DeviceId Retrieved processNextState - STATE_CALCULATING \n");
                setState(ControlState.CALCULATING);
                processState();
            }
        }

        /**
         * Receives a service's reply. With no slot the reply is ignored; otherwise it is published
         * and the waiting scan is woken while holding the same lock the scan waits on.
         */
        @Override
        public final void onDeviceIdReceived(BBDDeviceIDObject result) {
            if (pending != null) {
                synchronized (pending) {
                    received = true;
                    pending.set(result);
                    pending.notify();
                }
            }
        }

    }

    /**
     * Generates an ID off the main thread, then stores it, broadcasts it if needed and reports it.
     */
    final class CalculateDeviceIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void... voids) {
            return calculateDeviceId();
        }

        @Override
        protected final void onPostExecute(String result) {
            onDeviceIdCalculated(result);
        }

        private static String calculateDeviceId() {
            GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::CalculatingDeviceIDAsyncTask DeviceId Generated \n");
            return DeviceIdGenerator.getDeviceId().getDeviceId();
        }

        private void onDeviceIdCalculated(String result) {
            super.onPostExecute(result);
            // An empty generated ID leaves the state at CALCULATING and triggers no callback.
            if (!result.isEmpty()) {
                String storeName = "Generated " + System.currentTimeMillis();
                new DeviceIdStore().storeDeviceId(result, storeName);
                setState(ControlState.STORED);
                // Broadcasts only when this request's scan found at least one entry.
                if (appCount > 0) {
                    broadcastDeviceId(result);
                }
                bbdId = result;
                notifyCallback();
            }
        }

        /**
         * Sends the ID, wrapped in a BBDDeviceIDObject, to every scanned package. The intent's
         * package is reset for each entry, so each broadcast is explicit. The scan is run again
         * here rather than reusing the earlier list.
         */
        private static void broadcastDeviceId(String deviceId) {
            GTLog.logMessage(16, "GTDeviceID::DeviceIDControlImpl::sendDeviceIDBroadcast" + deviceId + "\n");
            Intent intent = new Intent();
            intent.setAction("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST");
            intent.putExtra("DeviceIDObject", new BBDDeviceIDObject(deviceId, 1001));
            for (AppEntry app : new PackageScanner().getSortedEntries()) {
                intent.setPackage(app.getPackageName());
                AppContextProvider.getInstance().getContext().sendBroadcast(intent);
            }
        }

    }

    /**
     * Step values for state; the code only compares them for equality.
     */
    private static final class ControlState {
        public static final int INIT = 1;
        public static final int STORED = 2;
        public static final int SEARCHING = 3;
        public static final int CALCULATING = 4;
        public static final int WAITING = 5;
    }

}
