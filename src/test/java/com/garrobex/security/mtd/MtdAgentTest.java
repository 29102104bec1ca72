/*
 * Drives MtdEngine against Robolectric's package manager with AsyncTasks run inline. It checks the
 * record kept per package, starting the background service in full mode, and updating records from
 * add and remove broadcasts. It also checks that dormant mode ignores them, that a removal rescans
 * only while the blacklist policy is broken, and that a lite scan repeats only when the policy
 * changes. Every test starts unlocked with APK scanning enabled.
 */
package com.garrobex.security.mtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.garrobex.security.mtd.ScanTypes.ScanMode;
import com.garrobex.security.mtd.ScanTypes.ScanType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

import stubs.gd.GDContainer;
import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtdAgentTest {

    /**
     * Threat defence and APK scanning enabled, with no lists.
     */
    private static final String SCANNING = "{\"mEnabled\":true,\"mApk\":{\"mEnabled\":true}}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread, so each scan has finished when start or broadcast
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GDContainer.setUnlocked();
        MtdEngine.setPolicy(SCANNING);
    }

    @Test
    public void appStartScansEachInstalledPackageOnce() throws Exception {
        final File apk = install("com.example.mail", "2.1", new byte[] {1, 2, 3}, 0);
        // A system package with no signatures, to check the u flag and an empty certificate list.
        install("com.example.settings", "1.0", null, ApplicationInfo.FLAG_SYSTEM);
        MtdEngine.setScanStatus(ScanType.APK_SCAN, ScanMode.LITE);

        MtdEngine.start(app);

        final Map<String, JSONObject> records = MtdEngine.records();
        // One record for every installed package, including those Robolectric installs itself, not
        // only the two added here.
        assertEquals(app.getPackageManager().getInstalledPackages(0).size(), records.size());
        final JSONObject mail = records.get("com.example.mail");
        assertEquals(apk.getPath(), mail.getJSONArray("s").getString(0));
        assertEquals("2.1", mail.getString("v"));
        assertEquals("com.example.mail label", mail.getString("a"));
        // c holds the SHA-256 of the signature bytes as uppercase hex; for bytes 1, 2, 3 the
        // digest is hashed and then passed through hex.
        assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(new byte[] {1, 2, 3})),
                mail.getJSONArray("c").getString(0));
        // t is the install time in whole seconds: firstInstallTime 5123 ms gives 5.
        assertEquals(5, mail.getLong("t"));
        // b matches the size of the APK file that install writes, which is 4 bytes.
        assertEquals(4, mail.getLong("b"));
        assertFalse(mail.getBoolean("u"));
        final JSONObject settings = records.get("com.example.settings");
        assertTrue(settings.getBoolean("u"));
        assertEquals(0, settings.getJSONArray("c").length());
    }

    @Test
    public void fullScanModeScansPackagesAsTheyComeAndGo() throws Exception {
        MtdEngine.setScanStatus(ScanType.APK_SCAN, ScanMode.FULL);
        MtdEngine.start(app);
        // Full mode starts MTDBackgroundService, which listens for package broadcasts.
        assertEquals(MTDBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        install("com.example.maps", "3.0", new byte[] {7}, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertEquals("3.0", MtdEngine.records().get("com.example.maps").getString("v"));

        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
        assertFalse(MtdEngine.records().containsKey("com.example.maps"));
        // A removal drops the record and also reports the package as uninstalled.
        assertEquals(Collections.singletonList("com.example.maps"), MtdEngine.uninstalled());

        // After switching to dormant, an added package is not scanned.
        MtdEngine.changeScanStatus(app, ScanType.APK_SCAN, ScanMode.DORMANT);
        install("com.example.chat", "1.0", new byte[] {8}, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        assertFalse(MtdEngine.records().containsKey("com.example.chat"));
    }

    @Test
    public void removalRescansOnlyWhileThePolicyIsBroken() throws Exception {
        // A policy that puts com.example.bad on a blacklist with priority.
        MtdEngine.setPolicy("{\"mEnabled\":true,\"mApk\":{\"mEnabled\":true,\"mApkBlackListPriority\":true,"
                + "\"mAppsBlackList\":[\"com.example.bad\"]}}");
        install("com.example.first", "1.0", new byte[] {1}, 0);
        MtdEngine.setScanStatus(ScanType.APK_SCAN, ScanMode.FULL);
        MtdEngine.start(app);

        // Installed without a broadcast, so only a rescan can find it.
        install("com.example.quiet", "1.0", new byte[] {2}, 0);
        shadowOf(app.getPackageManager()).deletePackage("com.example.first");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.first");
        // The removal comes while no blacklisted package is installed, so it does not rescan and
        // quiet stays unknown.
        assertFalse(MtdEngine.records().containsKey("com.example.quiet"));

        install("com.example.bad", "1.0", new byte[] {3}, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bad");
        install("com.example.second", "1.0", new byte[] {4}, 0);
        shadowOf(app.getPackageManager()).deletePackage("com.example.quiet");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.quiet");
        // With bad installed, the next removal rescans, and second, which also came without a
        // broadcast, now has a record.
        assertTrue(MtdEngine.records().containsKey("com.example.second"));
    }

    @Test
    public void aLiteScanRunsOnlyWhenThePolicyChanged() throws Exception {
        MtdEngine.setScanStatus(ScanType.APK_SCAN, ScanMode.LITE);
        MtdEngine.start(app);
        install("com.example.late", "1.0", new byte[] {5}, 0);

        // The second start with the same policy does not scan, so late, installed between the two,
        // is missing.
        MtdEngine.start(app);
        assertFalse(MtdEngine.records().containsKey("com.example.late"));

        // A changed policy (system apps scanning added) makes the next start rescan.
        MtdEngine.setPolicy("{\"mEnabled\":true,\"mApk\":{\"mEnabled\":true,\"mSystemAppsScanEnabled\":true}}");
        MtdEngine.start(app);
        assertTrue(MtdEngine.records().containsKey("com.example.late"));

        // A policy without the APK section leaves no records.
        MtdEngine.setPolicy("{\"mEnabled\":true}");
        MtdEngine.start(app);
        assertTrue(MtdEngine.records().isEmpty());
    }

    /**
     * Installs a package whose APK is a 4-byte file in the cache directory, with firstInstallTime
     * 5123 ms and the label "<name> label"; a null certificate leaves signatures null.
     */
    private File install(final String name, final String version, final byte[] certificate, final int flags)
            throws Exception {
        final File apk = new File(app.getCacheDir(), name + ".apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        final PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.firstInstallTime = 5123;
        info.signatures = certificate == null ? null : new Signature[] {new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = name + " label";
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    private void broadcast(final String action, final String packageName) {
        // The package URI carries the name the way package broadcasts do; draining the main looper
        // delivers the broadcast to the receivers.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two uppercase hex digits for each byte, bytes taken as unsigned: bytes 1, 2, 3 give
     * "010203", and byte -1 gives "FF".
     */
    private static String hex(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
