package com.garrobex.security.mtd.bridge;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Reports the binding state of a watched service and receives its events by component.
 */
public interface ServiceMonitor {
    public void stopMonitoring();
    public boolean isBound();
    public boolean isActive();
    public void onServiceEvent(Intent event, ComponentName name);
}
