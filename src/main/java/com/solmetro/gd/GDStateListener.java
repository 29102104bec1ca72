/*
 * Callbacks through which the container reports authorization, lock, wipe, and updates of config,
 * policy, services and entitlements; config and policy arrive as name-to-value maps.
 */
package com.solmetro.gd;

import java.util.Map;

/**
 * Receives the container's state changes. An activity that implements it and calls
 * GDAndroid.activityInit gets them.
 */
public interface GDStateListener {

    void onAuthorized();

    void onLocked();

    void onWiped();

    void onUpdateConfig(Map<String, Object> config);

    void onUpdatePolicy(Map<String, Object> policy);

    void onUpdateServices();

    void onUpdateEntitlements();
}
