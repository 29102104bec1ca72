/*
 * Contract for asking for runtime permissions, one at a time or in a batch, and for tracking
 * whether any requests are still outstanding.
 */
package com.garrobex.security.mtd.runtimepermission;

import java.util.ArrayList;

public interface PermissionService {
    boolean hasPendingPermissionRequests();

    void registerListener(final PermissionsListener p0);

    void requestPermission(final String p0, final PermissionCallback p1);

    void requestPermissions(final ArrayList<String> p0);
}
