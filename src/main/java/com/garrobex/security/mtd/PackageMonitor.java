/*
 * Connects system package broadcasts to a PackageEventListener. start stores the listener and
 * registers for the three actions. onReceive filters each event and forwards it on its own
 * background task. stop unregisters the receiver. start must come before stop, and each start
 * replaces the stored listener.
 */
package com.garrobex.security.mtd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Receives the system's broadcasts for packages added, replaced and removed, and hands each to
 the listener on a PackageEventTask, as the package name and the action's last part
 (PACKAGE_ADDED, PACKAGE_REPLACED, PACKAGE_REMOVED). Registered on the application context, so
 that start and stop may be given different contexts. */
final class PackageMonitor extends BroadcastReceiver {

    final void start(final Context context, final PackageEventListener listener) {
        this.listener = listener;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter with actions but no data scheme
        // does not match intents that carry data.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(this, filter);
    }

    final void stop(final Context context) {
        // Unregistering a receiver that was never registered throws, so stop is only valid after
        // start.
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // An update also comes as a removal and an addition flagged as replacing; its
        // PACKAGE_REPLACED stands for both.
        if (action != null && intent.getData() != null && (Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {
            // For example, android.intent.action.PACKAGE_ADDED for package:com.example.app gives
            // the name com.example.app and the action PACKAGE_ADDED.
            new PackageEventTask(this.listener, intent.getData().getSchemeSpecificPart(),
                    action.substring(action.lastIndexOf('.') + 1)).execute();
        }
    }

    /**
     * Set by start and read by onReceive; it stays null until start runs.
     */
    private PackageEventListener listener;
}
