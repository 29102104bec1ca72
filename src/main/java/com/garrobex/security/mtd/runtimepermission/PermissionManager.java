/*
 * Lazily created singleton that forwards every permission request, pending check and listener
 * registration to a RuntimePermissionsManagerImpl.
 */
package com.garrobex.security.mtd.runtimepermission;

import java.util.ArrayList;

public final class PermissionManager implements PermissionService {
    private static PermissionManager instance;
    private PermissionService delegate;

    private PermissionManager() {
        this.delegate = null;
        this.delegate = new RuntimePermissionsManagerImpl();
    }

    /**
     * Returns null until getInstance has created the instance; unlike getInstance, it never
     * creates one.
     */
    public static PermissionManager existing() {
        return PermissionManager.instance;
    }

    public static PermissionManager getInstance() {
        if (PermissionManager.instance == null) {
            PermissionManager.instance = new PermissionManager();
        }
        return PermissionManager.instance;
    }

    /**
     * Passes no callback, so the result is not reported through a callback here; use
     * hasPendingPermissionRequests or a registered listener.
     */
    public final void requestPhoneStatePermission() {
        this.requestPermission("android.permission.READ_PHONE_STATE", null);
    }

    @Override
    public final void requestPermission(final String s, final PermissionCallback permissionCallback) {
        this.delegate.requestPermission(s, permissionCallback);
    }

    @Override
    public final boolean hasPendingPermissionRequests() {
        return this.delegate.hasPendingPermissionRequests();
    }

    @Override
    public final void registerListener(final PermissionsListener permissionsListener) {
        this.delegate.registerListener(permissionsListener);
    }

    @Override
    public final void requestPermissions(final ArrayList<String> list) {
        this.delegate.requestPermissions(list);
    }
}
