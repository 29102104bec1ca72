/*
 * Logs a marker through ExceptionLogger, then starts the agent's package monitor on an AsyncTask
 * worker thread rather than on the caller's thread.
 */
package com.garrobex.security.mtd;

import android.content.Context;

import com.garrobex.security.mtd.logging.ExceptionLogger;

/** Full scan mode: starts the package monitor in the background, so that from then on every
 package that is added, replaced or removed is scanned. */
final class FullScanTask extends BackgroundTask<Void, Void, Void> {

    /**
     * The context is held until doInBackground passes it to startPackageMonitor.
     */
    FullScanTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        ExceptionLogger.logError(new Throwable(), "FSAW", "");
        AdvancedFingerprintView.getInstance().startPackageMonitor(this.context);
        return null;
    }

    private final Context context;
}
