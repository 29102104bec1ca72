/*
 * Turns the CredentialStorage prompt into a container screen by registering the activity with
 * GDAndroid after the parent's own setup. It listens for container state, but every callback is
 * empty, so authorization, lock, wipe, policy, config, service and entitlement updates leave the
 * prompt as it is.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;

import java.util.Map;

/**
 * The key store prompt that the Dashboard opens (request 9): the prompt of CredentialStorage, as a
 * screen of the container application.
 */
public class CredentialStorageGood extends CredentialStorage implements GDStateListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GDAndroid.getInstance().activityInit(this);
    }

    @Override
    public void onAuthorized() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onWiped() {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> config) {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> policy) {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateEntitlements() {
    }
}
