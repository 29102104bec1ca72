/*
 * Wraps a collection of permission names and keeps the same reference it was given.
 */
package com.solmetro.gd.ui.runtimepermissions_ui;

import java.util.Collection;

public final class PermissionCollection {
    private Collection<String> permissions =  null ;
    
    public PermissionCollection(final Collection<String> permissions) {
        this.permissions = permissions;
    }

    public final Collection<String> getPermissions() {
        return permissions;
    }
}
