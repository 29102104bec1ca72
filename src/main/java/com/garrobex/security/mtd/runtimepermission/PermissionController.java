/*
 * Lazily created singleton that forwards enabling, starting and stopping to a
 * PermissionControllerImpl built from the integer given on first creation.
 */
package com.garrobex.security.mtd.runtimepermission;

public final class PermissionController implements PermissionOperations
{
    private static PermissionController instance;
    private PermissionOperations delegate;
    
    /**
     * The argument only counts on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PermissionController getInstance(final int n) {
        if (PermissionController.instance == null) {
            PermissionController.instance = new PermissionController(n);
        }
        return PermissionController.instance;
    }
    
    /**
     * Returns null until getInstance has been called once.
     */
    public static PermissionController current() {
        return PermissionController.instance;
    }
    
    private PermissionController(final int n) {
        this.delegate = new PermissionControllerImpl(n);
    }
    
    @Override
    public final void setEnabled(final boolean enabled) {
        this.delegate.setEnabled(enabled);
    }
    
    @Override
    public final void start() {
        this.delegate.start();
    }
    
    @Override
    public final void stop() {
        this.delegate.stop();
    }
}
