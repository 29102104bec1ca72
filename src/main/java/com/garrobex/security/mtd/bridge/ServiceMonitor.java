package com.garrobex.security.mtd.bridge;

import android.content.ComponentName;
import android.content.Intent;

/**
 * The controller's queue of incoming intents as the ICC manager sees it: handleIntent queues one,
 * isRunning is true while the queue is empty, isSuspended while it is locked, start hands it over.
 */
public interface ServiceMonitor {
    public void start();
    public boolean isRunning();
    public boolean isSuspended();
    public void handleIntent(Intent event, ComponentName name);
}
