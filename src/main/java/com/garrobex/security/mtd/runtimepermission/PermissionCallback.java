/*
 * Marker interface with no methods, passed along with single permission requests.
 */
package com.garrobex.security.mtd.runtimepermission;

public interface PermissionCallback {}
