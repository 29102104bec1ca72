package com.hp.eprint.ppl.client.data;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Test helper: ApplicationData allows one instance per process, while Robolectric makes the
 * application anew for every test in the same class loader. Before each test's application is
 * made, the instance of the previous test is forgotten.
 */
public class ApplicationDataReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = ApplicationData.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
