package com.solmetro.gd;

/**
 * Ordinals follow declaration order, so reordering changes any stored or passed ordinal values.
 */
public enum GDAppEventType
{  
    /* Occurs after authorization process is finished*/
    GDAppEventAuthorized,
    /* Occurs after de-authorization process is finished*/
    GDAppEventNotAuthorized,
    /* Triggered when a remote settings update has occurred */
    GDAppEventRemoteSettingsUpdate,
    /* Triggered when a services update has occurred */
    GDAppEventServicesUpdate,
    /* Triggered when an application security policy update has occurred */
    GDAppEventPolicyUpdate,
    /* Triggered when entitlements have changed */
    GDAppEventEntitlementsUpdate;
}
