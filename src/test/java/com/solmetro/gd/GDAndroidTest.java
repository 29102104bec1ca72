/*
 * Tests GDAndroid together with the GDContainer stub. ListeningActivity registers itself through
 * activityInit in onCreate, counts onAuthorized calls and keeps the last policy it was given. The
 * tests move the container through activation, password and unlock, a policy change and a service
 * provider registration. They check what reaches the listener and what the GDAndroid getters
 * return.
 */
package com.solmetro.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solmetro.gd.error.GDNotAuthorizedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.gd.GDContainer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDAndroidTest {

    /**
     * Public and static so that Robolectric can instantiate it. authorized counts onAuthorized
     * calls, and updatedPolicy holds the last policy map passed in.
     */
    public static class ListeningActivity extends Activity implements GDStateListener {
        int authorized;
        Map<String, Object> updatedPolicy;

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GDAndroid.getInstance().activityInit(this);
        }

        @Override public void onAuthorized() { authorized++; }
        @Override public void onLocked() {}
        @Override public void onWiped() {}
        @Override public void onUpdateConfig(final Map<String, Object> config) {}
        @Override public void onUpdatePolicy(final Map<String, Object> policy) { updatedPolicy = policy; }
        @Override public void onUpdateServices() {}
        @Override public void onUpdateEntitlements() {}
    }

    @Test
    public void activityIsAuthorizedOnceTheContainerIsUnlockedWithItsPassword() {
        final ListeningActivity first = Robolectric.setupActivity(ListeningActivity.class);
        assertEquals(0, first.authorized);

        GDContainer.activate("someone@example.com");
        GDContainer.setPassword("s3cret!");
        // A wrong password returns false and leaves the count at zero.
        assertFalse(GDContainer.unlock("wrong"));
        assertEquals(0, first.authorized);

        assertTrue(GDContainer.unlock("s3cret!"));
        // One successful unlock raises the count by exactly one. An activity created after the
        // unlock is already counted as authorized once by the end of its setup.
        assertEquals(1, first.authorized);
        assertEquals(1, Robolectric.setupActivity(ListeningActivity.class).authorized);
        // The userId in the config is the address given to activate.
        assertEquals("someone@example.com", GDAndroid.getInstance().getApplicationConfig().get("userId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void policyAndConfigReachTheCaller() {
        final ListeningActivity activity = Robolectric.setupActivity(ListeningActivity.class);
        GDContainer.setUnlocked();

        final Map<String, Object> policy = GDAndroid.getInstance().getApplicationPolicy();
        assertEquals(Boolean.TRUE, ((Map<String, Object>) policy.get("additional")).get("PPL"));
        assertTrue(((List<String>) ((Map<String, Object>) policy.get("pluginsAndroid")).get("visible")).contains("File"));
        assertEquals("user@example.com", GDAndroid.getInstance().getApplicationConfig().get("userId"));

        GDContainer.setPolicy("{\"additional\":{\"PPL\":false}}");
        // The listener's map shows PPL as false, so a policy change is pushed to registered
        // activities and not only stored.
        assertEquals(Boolean.FALSE, ((Map<String, Object>) activity.updatedPolicy.get("additional")).get("PPL"));
    }

    @Test
    public void serviceProvidersOnlyOnceAuthorized() {
        Robolectric.setupActivity(ListeningActivity.class);
        GDContainer.addServiceProvider("com.example.viewer", "com.example.viewer", "com.good.gdservice.open-url", "1.0.0.0",
                GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        // Before unlock the lookup must throw GDNotAuthorizedError. If it returns instead, fail
        // makes the test fail.
        try {
            GDAndroid.getInstance().getServiceProvidersFor("com.good.gdservice.open-url", "1.0.0.0",
                    GDServiceType.GD_SERVICE_TYPE_APPLICATION);
            fail("providers before authorization");
        } catch (GDNotAuthorizedError expected) {
        }
        GDContainer.setUnlocked();
        final List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor(
                "com.good.gdservice.open-url", null, GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        assertEquals(1, providers.size());
        assertEquals("com.example.viewer", providers.get(0).getAddress());
    }
}
