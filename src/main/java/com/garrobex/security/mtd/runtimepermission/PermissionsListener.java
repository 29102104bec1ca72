/*
 * Callback notified once queued permission requests have finished being processed.
 */
package com.garrobex.security.mtd.runtimepermission;

public interface PermissionsListener {
    void onPermissionsProcessingComplete();
}
