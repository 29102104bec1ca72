/*
 * Calls the container's clipboard, safe URL check, push connection and package monitor through
 * their public methods, after GDInit.initialize in UI mode on the test application. The push and
 * safe URL tests depend on stub state: the container's lock and the shadow's list of unsafe hosts.
 * The package monitor test builds an anonymous subclass whose hooks decide which broadcasts become
 * messages and what those messages carry.
 */
package com.solmetro.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.solmetro.gd.content.ClipboardManager;
import com.solmetro.gd.mtd.GDSafeUrl;
import com.solmetro.gd.push.PushConnection;
import com.solmetro.gd.service.PackageMonitor;
import com.solmetro.gd.utils.GDInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.gd.GDContainer;
import stubs.gd.ShadowGDSafeUrlImpl;

/** S14: clipboard, safe URL check, push connection and package monitor, from their public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicCallsTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
    }

    @Test
    public void clipboardKeepsTheClipAndTellsItsListeners() {
        final ClipboardManager clipboard = ClipboardManager.getInstance(application);
        // A one-element array lets the lambda change the count, because a captured local int
        // cannot be assigned.
        final int[] changes = {0};
        clipboard.addPrimaryClipChangedListener(() -> changes[0]++);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "container text"));
        assertTrue(clipboard.hasPrimaryClip());
        assertEquals("container text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // One setPrimaryClip produces exactly one listener call.
        assertEquals(1, changes[0]);
    }

    @Test
    public void safeUrlCheckGetsTheAnswerGivenAtOnce() {
        ShadowGDSafeUrlImpl.addUnsafeHost("malware.example");
        final GDSafeUrl check = new GDSafeUrl();
        // The verdict depends only on the host, so any path on malware.example is refused and
        // another host passes.
        assertFalse(check.checkUrl("https://malware.example/login"));
        assertTrue(check.checkUrl("https://www.example.com/"));
    }

    @Test
    public void pushConnectsOnlyForAnUnlockedContainer() {
        final PushConnection push = PushConnection.getInstance();
        // The same instance stays disconnected while the container is locked and connects once it
        // is unlocked.
        push.connect();
        assertFalse(push.isConnected());
        GDContainer.setUnlocked();
        push.connect();
        assertTrue(push.isConnected());
        push.disconnect();
        assertFalse(push.isConnected());
    }

    @Test
    public void packageMonitorHandsOnTheEventsItDispatches() {
        final List<String> events = new ArrayList<>();
        final PackageMonitor monitor = new PackageMonitor() {
            @Override
            protected Bundle toBundle(Intent intent) {
                final Bundle bundle = new Bundle();
                // For the first broadcast the event becomes the PACKAGE_ADDED action, a space and
                // "com.example.a".
                bundle.putString("event", intent.getAction() + " " + intent.getData().getSchemeSpecificPart());
                return bundle;
            }

            @Override
            protected boolean shouldDispatch(Intent intent) {
                // Broadcasts flagged EXTRA_REPLACING are not dispatched, and a missing extra
                // counts as false.
                return !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            }

            @Override
            protected IntentFilter createFilter() {
                final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                // An IntentFilter with no data scheme matches only intents without data, so the
                // "package" scheme is needed for package: URIs.
                filter.addDataScheme("package");
                return filter;
            }

            @Override
            protected void onMessage(Message msg) {
                events.add(msg.getData().getString("event"));
            }
        };
        monitor.register();
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.b"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Idling the main looper delivers the queued broadcasts and the messages they produce
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only com.example.a is listed, because the second broadcast carries EXTRA_REPLACING true
        // and shouldDispatch drops it.
        assertEquals(List.of(Intent.ACTION_PACKAGE_ADDED + " com.example.a"), events);
    }
}
