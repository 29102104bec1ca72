/*
 * Resets, by reflection and through the Robolectric plugin hook, the static fields that hold the
 * threat-defence singletons and their flags. forget sets each named field to false if it holds a
 * Boolean, and to null otherwise. Fields that must start as true and the sensor registries are set
 * directly. Any class or field name that no longer exists fails the setup at once.
 */
package com.garrobex.security.mtd;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Test helper: the threat-defence classes keep one agent, engine peer, sensor set, probe set,
 * notification center and reporter a process, made for the application of their time, while
 * Robolectric makes a new application for each test in the same class loader. Before each test's
 * application is made, they are forgotten, as in a new process.
 */
public class MtdProcessReset implements TestEnvironmentLifecyclePlugin {

    private static final String MTD = "com.garrobex.security.mtd.";

    @Override
    public void onSetupApplicationState() {
        forget("MtdAgent", "instance");
        // Set to true rather than cleared, since a new process begins with a scan pending, and
        // forget can only set false.
        ReflectionHelpers.setStaticField(MtdAgent.class, "scanPending", true);
        forget("PackageEventManager", "instance");
        forget("background.BackgroundDetector", "instance");
        forget("engine.MtdManager", "instance");
        forget("datacollection.DataCollectionManager", "instance", "started", "connected");
        for (String registry : new String[] {"registeredSensors", "activeSensors"}) {
            // Fresh empty maps rather than null, so the registries start empty as in a new
            // process.
            ReflectionHelpers.setStaticField(type("datacollection.DataCollectionManager"), registry, new HashMap<>());
        }
        for (String sensor : new String[] {"BatterySensor", "ApplicationsSensor", "LogcatSensor", "ProcMountsSensor",
                "SystemPropertiesSensor", "FilesSensor", "DeviceInfoCollector", "DynamicsIntegritySensor"}) {
            forget("datacollection." + sensor, "instance");
        }
        // Also starts as true, so it is set directly.
        ReflectionHelpers.setStaticField(type("datacollection.FilesSensor"), "initialSync", true);
        for (String probe : new String[] {"LayoutController", "RootProbe", "OverrideChecker", "FallbackProbe"}) {
            forget("matcher." + probe, "instance");
        }
        forget("notification.NotificationCenter", "instance");
        forget("reporting.EventReporter", "instance");
        forget("attestation.AttestationManager", "initialized");
        forget("attestation.AttestationService", "actInstance", "persistentInstance");
        forget("attestation.HwacAttestor", "instance");
    }

    private static Class<?> type(final String name) {
        try {
            // An unknown class becomes an IllegalStateException, which stops the test setup
            // instead of skipping the reset.
            return Class.forName(MTD + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(final String name, final String... fields) {
        for (String field : fields) {
            final Class<?> type = type(name);
            // The current value decides the reset. Example: a boolean field holding true is read
            // as a Boolean and set to FALSE, and an instance field holding an object is set to
            // null.
            ReflectionHelpers.setStaticField(type, field,
                    ReflectionHelpers.getStaticField(type, field) instanceof Boolean ? Boolean.FALSE : null);
        }
    }
}
