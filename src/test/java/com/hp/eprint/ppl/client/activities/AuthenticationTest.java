/*
 * Tests account activation end to end against PrintServer instances. The authentication dashboard
 * opens Authentication, whose ViewFlipper moves between the enterprise address, code request and
 * code parts as background requests finish; the tests wait for each part with until. Each test
 * starts from an app with a PPL server, accepted terms, an unlocked container and the container's
 * policy. tearDown joins the worker threads before stopping the servers. The cases cover the PPL
 * and enterprise flows, messages for bad input, a refused request, an activation link, silent
 * enrollment from the policy, and lists that survive a reload.
 */
package com.hp.eprint.ppl.client.activities;

import static com.hp.eprint.ppl.client.PrintServerSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.activities.AbstractAuthentication.Screen;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.AuthenticationBase;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.job.JobStatus;
import com.hp.eprint.ppl.client.services.AuthenticationMute;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;
import com.solmetro.gd.GDAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.gd.GDContainer;
import stubs.ppl.PrintServer;

/** A2 and A3: account activation from the authentication dashboard, through the activation screens, and the sync after it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    private PrintServer server;
    /**
     * Started only by the enterprise tests and null otherwise, which is why tearDown checks it
     * before stopping.
     */
    private PrintServer enterpriseServer;
    private GoodApplicationData app;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        app = PrintServerSetup.appWithPplServer(server);
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        GDContainer.setUnlocked();
        // Reads the application policy from the container after it is unlocked and hands it to the
        // app.
        app.setGoodPolicy(GDAndroid.getInstance().getApplicationPolicy());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Joining first means no sync or persister thread is still talking to a server when it
        // stops.
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
        if (enterpriseServer != null) {
            enterpriseServer.stop();
        }
    }

    private static int screen(Authentication authentication) {
        // The flipper's displayed child index is compared with Screen values, so those values must
        // follow the flipper's child order.
        return ((ViewFlipper) authentication.findViewById(R.id.authentication_flipper)).getDisplayedChild();
    }

    /** Waits for the screen's background step that leads to that part of it. */
    private static void showing(final Authentication authentication, Screen part)
            throws InterruptedException {
        // Polls while idling the main looper, because the flipper only changes after a background
        // request has finished.
        until(() -> screen(authentication) == part.getValue());
    }

    private static void type(Authentication authentication, int field, String text) {
        ((EditText) authentication.findViewById(field)).setText(text);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The authentication dashboard's row opens the activation screen it starts. */
    private static ActivityController<Authentication> open(int row) {
        AuthenticationDashboard dashboard = Screens.open(AuthenticationDashboard.class, null).get();
        // The row click queues an intent for Authentication. That intent is taken from the queue
        // and used to build the activity, so whatever the row put in it reaches the screen.
        dashboard.findViewById(row).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Authentication.class.getName(), started.getComponent().getClassName());
        return Screens.open(Authentication.class, started);
    }

    /** The user asks for a code with an address and types the code that the server mailed. */
    private Authentication activatePpl(String email) throws InterruptedException {
        final Authentication authentication = open(R.id.authdash_ppl).get();
        showing(authentication, Screen.REQUEST_ACTIVATION);
        type(authentication, R.id.authentication_requestactivation_email, email);
        authentication.findViewById(R.id.authentication_requestactivation_go).performClick();
        showing(authentication, Screen.ACTIVATE);

        // For the PPL server, mailedCode returns the code itself. The enterprise test instead
        // parses its result as a link.
        type(authentication, R.id.authentication_activate_code, server.mailedCode(email));
        authentication.findViewById(R.id.authentication_activate_activate).performClick();
        // The flow ends when Authentication finishes after the server accepts the code.
        until(authentication::isFinishing);
        return authentication;
    }

    @Test
    public void pplAccountIsActivatedWithTheMailedCode() throws Exception {
        Authentication authentication = activatePpl("ann@example.com");
        ServerInfo ppl = app.getServerInfoByType("PPL");
        assertEquals(1, ppl.getActivationStatus());
        assertEquals("ann@example.com", ppl.getUserEmail());
        // After finishing, Authentication asks for the Dashboard.
        assertEquals(Dashboard.class.getName(), shadowOf(authentication).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ePrintGood", Constants.LOG_TAG);
    }

    /** A3: the next screen the user sees syncs the new account; its lists are stored for the next start. */
    @Test
    public void afterTheActivationTheSyncFillsTheListsAndTheyOutliveARestart() throws Exception {
        // A directory "7" holding printer "42". The job is added only after activation because it
        // needs the user tag the server assigned.
        server.addDirectory("7", "PARTNER", "Hotel lobby");
        server.addPrinter("7", "42", "Lobby printer");
        activatePpl("ann@example.com");
        String jobId = server.addJob(app.getServerInfoByType("PPL").getUserTag(), "7", "42", "READY");

        // With an active account the dashboard finishes at once. The sync is then awaited through
        // isSynced and the worker threads.
        assertTrue(Screens.open(AuthenticationDashboard.class, null).get().isFinishing());
        until(app::isSynced);
        PrintServerSetup.awaitBackgroundWork();
        // Services are looked up by service id and then directory id.
        assertEquals("Lobby printer", app.getServiceList().get("42", "7").getName());

        // Clearing the in-memory lists forces retrieveClasses to read them from storage, which
        // shows the sync stored them.
        app.setDirectoryList(null);
        app.setServiceList(null);
        app.setJobList(null);
        app.retrieveClasses();
        assertEquals("Hotel lobby", app.getDirectoryList().get("7").getName());
        assertEquals("Lobby printer", app.getServiceList().get("42", "7").getName());
        assertEquals(JobStatus.READY, app.getJobList().get(jobId).getStatus().getJobStatus());
    }

    @Test
    public void aBadAddressAnEmptyCodeAndAWrongCodeShowTheirMessages() throws Exception {
        ActivityController<Authentication> controller = open(R.id.authdash_ppl);
        final Authentication authentication = controller.get();
        showing(authentication, Screen.REQUEST_ACTIVATION);
        // With no "@" the address fails a local check, so the message is there right after the
        // click with no waiting.
        type(authentication, R.id.authentication_requestactivation_email, "ann.example.com");
        authentication.findViewById(R.id.authentication_requestactivation_go).performClick();
        assertEquals(authentication.getString(R.string.message_email_invalid), message());

        type(authentication, R.id.authentication_requestactivation_email, "ann@example.com");
        authentication.findViewById(R.id.authentication_requestactivation_go).performClick();
        showing(authentication, Screen.ACTIVATE);
        // Clicking with the code field empty gives its message without any server request.
        authentication.findViewById(R.id.authentication_activate_activate).performClick();
        assertEquals(authentication.getString(R.string.message_code_empty), message());

        // Adding "0" keeps the code's form but makes it wrong. The refusal comes back
        // asynchronously, so until waits for its message.
        type(authentication, R.id.authentication_activate_code, server.mailedCode("ann@example.com") + "0");
        authentication.findViewById(R.id.authentication_activate_activate).performClick();
        until(() -> message().equals(authentication.getString(R.string.message_request_activation_not_correct)));
        // Confirming the error dialog keeps the user on the code screen; the activity does not
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(authentication.isFinishing());

        // Leaving the code screen leaves a reminder that opens the settings in a task of their own.
        controller.pause().stop();
        // The reminder is looked up by the id under which it is posted, with no tag.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1234);
        Intent settings = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        // The settings screen starts from a PendingIntent outside any activity, which is why its
        // intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A code request the server refuses shows its message and does not go on to the code screen. */
    @Test
    public void aRefusedCodeRequestStaysOnTheAddressScreen() throws Exception {
        final Authentication authentication = open(R.id.authdash_ppl).get();
        showing(authentication, Screen.REQUEST_ACTIVATION);
        // Removes the server account under the PPL entry's current user tag, so the server refuses
        // the code request that follows.
        server.removeAccount(app.getServerInfoByType("PPL").getUserTag());

        type(authentication, R.id.authentication_requestactivation_email, "ann@example.com");
        authentication.findViewById(R.id.authentication_requestactivation_go).performClick();
        until(() -> message().equals(authentication.getString(R.string.message_request_activation_error)));
        // After the refusal the flipper is still on the request part.
        assertEquals(Screen.REQUEST_ACTIVATION.getValue(), screen(authentication));
    }

    /** The server address is checked for its connection type, which is kept, before the e-mail and the code. */
    @Test
    public void enterpriseAccountIsActivatedAfterTheServerCheck() throws Exception {
        // An HTTPS server; the server check records its connection type, which is later read back
        // as https_self_signed.
        enterpriseServer = PrintServer.startHttps();
        final Authentication authentication = open(R.id.authdash_enterprise).get();
        // The enterprise row opens directly on the address part, so no waiting is needed here.
        assertEquals(Screen.ADDENTERPRISE.getValue(), screen(authentication));
        type(authentication, R.id.settings_edservername, enterpriseServer.getBaseUrl());
        authentication.findViewById(R.id.authentication_btn_authenticate).performClick();
        showing(authentication, Screen.REQUEST_ACTIVATION);

        type(authentication, R.id.authentication_requestactivation_email, "bob@corp.example.com");
        authentication.findViewById(R.id.authentication_requestactivation_go).performClick();
        showing(authentication, Screen.ACTIVATE);
        // The enterprise server mails a link. The code is its query parameter named by
        // Constants.AUTHENTICATION_CODE.
        Uri link = Uri.parse(enterpriseServer.mailedCode("bob@corp.example.com"));
        type(authentication, R.id.authentication_activate_code, link.getQueryParameter(Constants.AUTHENTICATION_CODE));
        authentication.findViewById(R.id.authentication_activate_activate).performClick();
        until(authentication::isFinishing);

        assertEquals(1, app.getServerInfoByType("ENTERPRISE").getActivationStatus());
        // Waits for the persister before reading stored settings, so the read gets what the flow
        // saved.
        PrintServerSetup.awaitBackgroundWork();
        ApplicationSettings stored = new PersistenceManager(app).retrieveData(ApplicationSettings.class);
        assertEquals(SavedSslState.user_allowed_always, stored.getEnterpriseSSLState().getSavedSslState());
        assertEquals(SslType.https_self_signed, stored.getEnterpriseSslType());
        assertEquals("bob@corp.example.com", stored.getServerInfoByType("ENTERPRISE").getUserEmail());
    }

    /** The link as the server mailed it opens the screen before the SDK has authorized the app; it activates the waiting account. */
    @Test
    public void theActivationLinkActivatesTheWaitingAccount() throws Exception {
        enterpriseServer = PrintServer.startEnterprise();
        ServerInfo enterprise = new ServerInfo();
        enterprise.setType("ENTERPRISE");
        enterprise.setBaseURL(enterpriseServer.getBaseUrl());
        enterprise.setUserEmail("bob@corp.example.com");
        app.updateServerInfo(enterprise);
        app.getApplicationSettings().setEnterpriseSSLState(new ServerSslState(new Date(), SavedSslState.user_allowed_always));
        // These two requests go straight to the server to leave an account waiting for its code,
        // with no screen involved.
        new AuthenticationBase().userTagRequest(enterprise);
        new AuthenticationBase().activationCodeRequest(enterprise);
        app.getApplicationSettings().setButtonEnableEnterprise(true);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(enterpriseServer.mailedCode("bob@corp.example.com")));
        // Built from a VIEW intent carrying the link, without Screens.open, so the app's
        // authenticated flag is not set first.
        final Authentication authentication = Robolectric.buildActivity(Authentication.class, link).setup().get();
        until(authentication::isFinishing);
        assertEquals(1, enterprise.getActivationStatus());
    }

    /** The policy names the enterprise server, the user and the token: the user is enrolled with no screen. */
    @Test
    public void thePolicysEnterpriseUserIsEnrolledSilently() throws Exception {
        enterpriseServer = PrintServer.startHttps();
        enterpriseServer.addEnterpriseUser("user@example.com", "t0k3n", false);
        // The policy names the server under basic.enterprise and the token under additional.token.
        // setGoodPolicy hands it to the app before enrollment starts.
        GDContainer.setPolicy("{\"basic\":{\"enterprise\":\"" + enterpriseServer.getBaseUrl() + "\"},\"additional\":{\"token\":\"t0k3n\"}}");
        app.setGoodPolicy(GDAndroid.getInstance().getApplicationPolicy());
        final List<String> announced = new ArrayList<String>();
        // Collects every status the silent enrollment broadcasts locally; exactly one SUCCESS is
        // expected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra(Constants.STATUS));
            }
        }, new IntentFilter(Constants.AUTENTICATION_MUTE));

        app.startMuteAuthentication();
        // startMuteAuthentication only queues the service start. The test takes that intent and
        // runs the IntentService's handleIntent on this thread.
        Robolectric.buildIntentService(AuthenticationMute.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Idling delivers the local broadcast and the toast that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        ServerInfo enterprise = app.getServerInfoByType("ENTERPRISE");
        assertEquals(1, enterprise.getActivationStatus());
        assertEquals("user@example.com", enterprise.getUserEmail());
        assertEquals(SavedSslState.user_allowed_always, app.getApplicationSettings().getEnterpriseSSLState().getSavedSslState());
        assertEquals(Arrays.asList(Constants.SUCCESS), announced);
        assertEquals(app.getString(R.string.authentication_request_activation_success), ShadowToast.getTextOfLatestToast());
    }
}
