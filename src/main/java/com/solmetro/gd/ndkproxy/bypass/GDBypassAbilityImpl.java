/*
 * Asks the native library whether bypass is enabled and whether a named activity may show while
 * the container is locked.
 */
package com.solmetro.gd.ndkproxy.bypass;

/**
 * The policy's bypass activities, which may show while the container is locked (the native
 * library keeps the policy). Registered as "dynamics_bypass_service" in the ServiceRegistry.
 */
public final class GDBypassAbilityImpl {

    public native boolean isBypassActivity(String activityName);

    public native boolean isBypassEnabled();
}
