/*
 * A Robolectric lifecycle plug-in that clears two static singleton fields through reflection while
 * each test's application state is being set up.
 */
package com.hp.eprint.ppl.client.data;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Test helper: ApplicationData allows one instance per process, while Robolectric makes the
 * application anew for every test in the same class loader. Before each test's application is
 * made, the instance of the previous test is forgotten, and so is the LocalBroadcastManager that
 * holds the previous test's application and its screens' receivers.
 */
public class ApplicationDataReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Both fields are found by name. If either is renamed, getDeclaredField throws and setup
        // fails with IllegalStateException, so an old instance is never silently kept.
        try {
            forget(ApplicationData.class.getDeclaredField("mInstance"));
            forget(LocalBroadcastManager.class.getDeclaredField("mInstance"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * setAccessible lets the private field be written. The null target is valid only because the
     * field is static.
     */
    private static void forget(Field instance) throws IllegalAccessException {
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
