/*
 * Robolectric tests that drive the Dashboard activity against a local PrintServer stub. Each test
 * prepares the app's settings and, where needed, an account, then stores the settings and starts
 * the Dashboard. It then lets the main looper run past the splash delay and checks which rows are
 * visible or which activity or service was started. Policy JSON is pushed through
 * GDContainer.setPolicy, and the main looper must be idled afterwards before the Dashboard
 * reflects the change. setUp binds a fresh app to a new server for every test, and tearDown waits
 * for background work before stopping that server.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.activities.job.JobHistory;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.services.AuthenticationMute;
import com.hp.eprint.ppl.client.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.gd.GDContainer;
import stubs.ppl.PrintServer;

/** A1 and A17: the launcher Dashboard once the SDK authorizes the app, and policy updates. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private PrintServer server;
    private GoodApplicationData app;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        app = PrintServerSetup.appWithPplServer(server);
        // Terms are accepted up front so the Dashboard goes past the privacy terms gate, which
        // SettingsTest exercises with terms not accepted.
        app.getApplicationSettings().setTermsOfUserAccepted(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    private static void afterSplash() {
        // Advances the virtual main-looper clock by two seconds, running the delayed tasks that
        // end the splash; every test calls it before checking rows or started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Looks the row up by view tag inside the dashboard container, so a tag with no row makes
     * findViewWithTag return null and the call throws a NullPointerException instead of failing an
     * assertion.
     */
    private static int visibility(Dashboard dashboard, String tag) {
        return dashboard.findViewById(R.id.dashboard).findViewWithTag(tag).getVisibility();
    }

    @Test
    public void splashThenTheRowsThePolicyAllowsAndMyPrintouts() {
        PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        Screens.storeSettings(app);
        // Only Email and File are listed as visible plugins, so the Email and files rows are
        // expected visible and images and web gone; hpac is expected visible as well.
        GDContainer.setPolicy("{\"additional\":{\"PPL\":true},\"pluginsAndroid\":{\"visible\":[\"Email\",\"File\"]}}");

        Dashboard dashboard = Screens.startDashboard().get();
        // The splash is the latest dialog Robolectric recorded, read right after start and before
        // the looper advances past the splash delay.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        afterSplash();
        assertFalse(splash.isShowing());
        assertEquals(View.VISIBLE, visibility(dashboard, "Email"));
        assertEquals(View.GONE, visibility(dashboard, "images"));
        assertEquals(View.VISIBLE, visibility(dashboard, "files"));
        assertEquals(View.GONE, visibility(dashboard, "web"));
        assertEquals(View.VISIBLE, visibility(dashboard, "hpac"));

        // Clicking My printouts must start JobHistory, read from the dashboard's queue of recorded
        // start intents.
        dashboard.findViewById(R.id.dashboard_myprintouts).performClick();
        assertEquals(JobHistory.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoAccountTheUserIsSentToTheAuthenticationDashboard() {
        // No account is created here, so once the splash is over the dashboard sends the user on
        // to AuthenticationDashboard.
        Screens.storeSettings(app);
        Dashboard dashboard = Screens.startDashboard().get();
        afterSplash();
        assertEquals(AuthenticationDashboard.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPolicyUpdateRefreshesTheRowsAndStartsTheSilentEnrolment() {
        PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        // An ENTERPRISE server entry with activation status -1 is stored before start; after the
        // policy update, AuthenticationMute is expected to be started with ENTERPRISE as its
        // server detail.
        ServerInfo enterprise = new ServerInfo();
        enterprise.setType("ENTERPRISE");
        enterprise.setActivationStatus(-1);
        app.getApplicationSettings().add(enterprise);
        Screens.storeSettings(app);
        Dashboard dashboard = Screens.startDashboard().get();
        afterSplash();
        assertEquals(View.VISIBLE, visibility(dashboard, "Email"));

        // The new policy names the stub server as enterprise and lists only Web as visible, so
        // Email and files turn off and web turns on.
        GDContainer.setPolicy("{\"basic\":{\"enterprise\":\"" + server.getBaseUrl() + "\"},"
                + "\"additional\":{\"PPL\":true,\"token\":\"t0k3n\"},\"pluginsAndroid\":{\"visible\":[\"Web\"]}}");
        // Runs the queued policy-change work, so the toast and the row changes exist before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dashboard.getString(R.string.policies_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(dashboard, "Email"));
        assertEquals(View.GONE, visibility(dashboard, "files"));
        assertEquals(View.VISIBLE, visibility(dashboard, "web"));
        Intent service;
        // Other services may have been started first, so started-service intents are popped until
        // the AuthenticationMute one appears; if the queue runs out, getNextStartedService returns
        // null and the loop throws a NullPointerException.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(AuthenticationMute.class.getName()));
        assertEquals("ENTERPRISE", service.getStringExtra("ePrint_DetailsFromServerInfo"));
    }

    @Test
    public void anUnchangedPolicyIsNotAnnouncedAgain() {
        // The first Dashboard run records the current policy, and the receiver is registered only
        // afterwards, so it counts only what the second Dashboard announces.
        Screens.storeSettings(app);
        Screens.startDashboard();
        afterSplash();
        // A one-element array lets the anonymous receiver change a count the test can read, since
        // a captured local must be effectively final.
        final int[] announced = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter(Constants.GOOD_ONUPDATEPOLICY));

        // A second Dashboard that sees the same policy must send no GOOD_ONUPDATEPOLICY local
        // broadcast, so the count stays 0.
        Robolectric.buildActivity(Dashboard.class).setup();
        afterSplash();
        assertEquals(0, announced[0]);
    }
}
