/*
 * Sets a policy on MtdEngine and reads it back through MtdManager's current policy to check that
 * the safe-browsing off-device flag turns infinity detection on while user override stays off.
 */
package com.garrobex.security.mtd.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrobex.security.mtd.engine.MtdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatDefenseConfigTest {

    @Test
    public void infinityDetectionAndItsOverrideAreTwoSettings() {
        // Only mEnabled and mOffdeviceDetection are given under mSafeBrowsing; no override key is
        // present, so the override reads false.
        MtdEngine.setPolicy("{\"mEnabled\":true,\"mSafeBrowsing\":{\"mEnabled\":true,\"mOffdeviceDetection\":true}}");

        final ThreatDefenseConfig policy = MtdManager.getInstance().currentPolicy();

        assertTrue(policy.isSafeBrowsingInfinityDetectionEnabled());
        assertFalse(policy.isSafeBrowsingInfinityUserOverrideAllowed());
    }
}
