/*
 * Lifecycle contract: turn a permission controller on or off, start it and stop it.
 */
package com.garrobex.security.mtd.runtimepermission;

public interface PermissionOperations {
    void setEnabled(final boolean p0);

    void start();

    void stop();
}
