/*
 * Installs packages into Robolectric's package manager and sets device properties, then calls
 * MtdEngine's probes. probeApps takes process-name words and path regular expressions, and
 * probeOverrides takes a map of properties to regular expressions. The last test checks that
 * OffsetCalc formats a different string for each slot in every mode.
 */
package com.garrobex.security.mtd.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solmetro.gd.utils.GDInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.device.Device;
import stubs.gd.MtdEngine;

@RunWith(Device.Runner.class)
@Config(application = Application.class, instrumentedPackages = "com.solmetro.gt.util")
public class ProbesTest {

    @Before
    public void startSdk() {
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
    }

    @Test
    public void appProbeFindsAnAppByItsProcessNameOrItsPath() throws Exception {
        // The notes app's path is under /data/app and its process name holds no listed word, so it
        // matches nothing.
        install("com.example.notes", "com.example.notes", "/data/app/notes/base.apk", 10071);
        final String[] names = {"hidemyroot"};
        final String[] paths = {"/data/local/.*\\.apk"};
        assertFalse(MtdEngine.probeApps(names, paths));

        // The process name contains "hidemyroot" after its package prefix, so a word found in part
        // of the name is enough, even with no paths.
        install("com.example.tool", "com.example.hidemyroot:service", "/data/app/tool/base.apk", 10072);
        assertTrue(MtdEngine.probeApps(names, new String[0]));
        assertFalse(MtdEngine.probeApps(new String[] {"nothing"}, new String[0]));

        // The path /data/local/tmp/side.apk matches the regex because ".*" spans the tmp
        // directory; the name list still matches nothing.
        install("com.example.side", "com.example.side", "/data/local/tmp/side.apk", 10073);
        assertTrue(MtdEngine.probeApps(new String[] {"nothing"}, paths));
    }

    @Test
    public void appProbeFindsAnAppRunningAsRoot() throws Exception {
        // Only the uid of 0 differs from the other apps, and it alone makes the probe true.
        install("com.example.daemon", "com.example.daemon", "/data/app/daemon/base.apk", 0);
        assertTrue(MtdEngine.probeApps(new String[] {"nothing"}, new String[0]));
    }

    @Test
    public void overrideProbeReadsTheDevicesProperties() throws Exception {
        Device.setProperty("ro.debuggable", "1");
        // The value "1" matches the pattern [1-9], so the probe reports a match.
        assertTrue(MtdEngine.probeOverrides(Collections.singletonMap("",
                Collections.singletonMap("ro.debuggable", "[1-9]"))));
    }

    @Test
    public void eachSlotOfAModeTakesAnotherWord() {
        for (int mode : OffsetCalc.Mode.values()) {
            // The same arguments are used in every mode, so only the mode changes the strings.
            final OffsetCalc calc = new OffsetCalc(mode, 1, 2, 4, 8, 100);
            final Set<String> answers = new HashSet<>();
            for (int slot : OffsetCalc.Slot.values()) {
                answers.add(calc.formatDifference(slot));
            }
            // Each slot must give a distinct string, so the set must hold four, one per slot.
            assertEquals("mode " + mode, 4, answers.size());
        }
    }

    /**
     * Sets the package name on both the PackageInfo and its ApplicationInfo. The process name,
     * source path and uid are the fields the app probe is tested on.
     */
    private static void install(final String name, final String process, final String path, final int uid) {
        final PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.processName = process;
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
