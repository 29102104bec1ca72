/*
 * Runs one package event off the main thread: the AsyncTask passes the stored package name and
 * action to a PackageEventListener and produces no result.
 */
package com.garrobex.security.mtd;

import android.os.AsyncTask;

/** Reacts on system events asynchronously. For example if a package
 gets removed. */
final class PackageEventTask extends AsyncTask {

    PackageEventTask(
            final PackageEventListener callback,
            final String packageName,
            final String eventType) {
        super();
        this.listener = callback;
        this.packageName = packageName;
        this.action = eventType;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return this.dispatchEvent();
    }

    private Void dispatchEvent() {
        // Arguments go in name-then-action order, matching PackageEventListener.onPackageEvent;
        // the listener runs on the task's background thread.
        this.listener.onPackageEvent(this.packageName, this.action);
        return null;
    }

    private PackageEventListener listener;
    private String packageName;
    private String action;
}
