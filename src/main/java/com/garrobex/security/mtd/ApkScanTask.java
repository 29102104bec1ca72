package com.garrobex.security.mtd;

import android.content.Context;

import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.garrobex.security.mtd.engine.MtdManager;

/** Asynchronously requests a rescan of the installed packages when MTD
 is active and APK scanning is enabled by the current policy. */
final class ApkScanTask extends BackgroundTask {

    ApkScanTask(final Context context) {
        this.context = context;
        // The policy is read again in the background, so the task acts on the state at run time
        // rather than at construction.
        this.policy = MtdManager.getInstance();
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return this.scanApks();
    }

    private Void scanApks() {
        ExceptionLogger.logError(new Throwable(), "ASAW", "");
        ThreatDefenseConfig config = policy.currentPolicy();
        // A rescan is requested only when MTD is active and the policy allows APK scanning. The
        // empty action matches none of the package event names.
        if (policy.isMtdActive() && config.isApkScanningEnabled()) {
            ExceptionLogger.logError(new Throwable(), "ASAW", "");
            AdvancedFingerprintView.getInstance().onPackageEvent(this.context, "");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // we do not have data to process
    }

    @Override
    protected void onCancelled() {
        ExceptionLogger.logError(new Throwable(), "ASAW", "");
    }

    private Context context;
    private MtdManager policy;
}
