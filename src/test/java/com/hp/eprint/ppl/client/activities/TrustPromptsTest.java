/*
 * Tests the trust prompt for plain HTTP, the prompt for certificate problems, the security details
 * screen, and the saving of the user's trust decision. setUp starts a stub print server and
 * configures the application against it. answered opens a prompt, clicks one button and returns
 * the shadow that still holds the result set before the activity finished. The SSL test chains the
 * steps in order: the authentication screen asks with request code 7, the prompt's result is
 * handed back to it, and only after background work ends is the decision read from storage.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hp.com.hpeprintservice.good.R;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.util.SecurityMoreInfoActivity;
import com.hp.ttauthlib.network.SavedSslState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.ppl.PrintServer;

/** A12: the trust prompts, the security details and the trust decision that is kept. */
@RunWith(RobolectricTestRunner.class)
public class TrustPromptsTest {

    private PrintServer server;
    private GoodApplicationData app;

    @Before
    public void setUp() throws Exception {
        // Started before the application is configured, because appWithPplServer builds the server
        // settings from it.
        server = PrintServer.start();
        app = PrintServerSetup.appWithPplServer(server);
        app.getApplicationSettings().setTermsOfUserAccepted(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        // Background work is awaited first, so no request is in flight when the server stops.
        server.stop();
    }

    /**
     * Every prompt button must finish its activity; the returned shadow keeps the result code and
     * intent that were set.
     */
    private static ShadowActivity answered(Class<? extends Activity> prompt, Intent intent, int button) {
        Activity activity = Screens.open(prompt, intent).get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void theHttpPromptTrustsThePlainServerOrCancels() {
        ShadowActivity trusted = answered(HTTPPrompt.class, new Intent(), R.id.http_trust_button);
        assertEquals(Activity.RESULT_OK, trusted.getResultCode());
        // Trusting plain HTTP returns the always-allowed state and flags the server as HTTP.
        assertEquals(SavedSslState.user_allowed_always, trusted.getResultIntent().getSerializableExtra("key_SSL_STATE_ACTION"));
        assertTrue(trusted.getResultIntent().getBooleanExtra("key_SERVER_HTTP", false));

        // The HTTP prompt's cancel button carries the ssl_cancel_button id.
        assertEquals(Activity.RESULT_CANCELED, answered(HTTPPrompt.class, new Intent(), R.id.ssl_cancel_button).getResultCode());
    }

    /** A server whose certificate is not for its name: the user is asked, and the trust given is kept. */
    @Test
    public void theSslPromptKeepsTheTrustTheUserGives() throws InterruptedException {
        // The ENTERPRISE extra marks the sign-in as enterprise; the enterprise SSL state is the
        // one checked below.
        Intent enterprise = new Intent().putExtra("ENTERPRISE", true);
        Authentication authentication = Screens.open(Authentication.class, enterprise).get();
        // Called directly with a hostname mismatch, as if the certificate check had just failed.
        authentication.onPostSslVerification(SslType.https_hostname_does_not_match);
        ShadowActivity.IntentForResult asked = shadowOf(authentication).getNextStartedActivityForResult();
        // The prompt is started for a result with request code 7; receiveResult below answers that
        // request.
        assertEquals(7, asked.requestCode);
        assertEquals(SSLPrompt.class.getName(), asked.intent.getComponent().getClassName());

        assertEquals(Activity.RESULT_CANCELED, answered(SSLPrompt.class, asked.intent, R.id.ssl_cancel_button).getResultCode());
        // Cancelling leaves the enterprise SSL state unset.
        assertNull(app.getApplicationSettings().getEnterpriseSSLState());

        // A second prompt, opened from the same intent, is trusted this time.
        ShadowActivity trusted = answered(SSLPrompt.class, asked.intent, R.id.ssl_trust_button);
        assertEquals(Activity.RESULT_OK, trusted.getResultCode());
        // Returns the prompt's result to the authentication screen as Android would on return,
        // which makes it finish.
        shadowOf(authentication).receiveResult(asked.intent, trusted.getResultCode(), trusted.getResultIntent());
        assertTrue(authentication.isFinishing());
        // The decision is saved in the background, so the test waits before reading it.
        PrintServerSetup.awaitBackgroundWork();
        // A new PersistenceManager reads from storage rather than the in-memory settings, so this
        // proves the decision was saved.
        ApplicationSettings stored = new PersistenceManager(app).retrieveData(ApplicationSettings.class);
        assertEquals(SavedSslState.user_allowed_always, stored.getEnterpriseSSLState().getSavedSslState());
    }

    /** The enterprise account's connection type in the settings opens its security details. */
    @Test
    public void theSettingsShowTheSecurityDetailsOfTheEnterpriseConnection() {
        // An activated enterprise account using plain HTTP makes the settings show the not-trusted
        // entry.
        ServerInfo enterprise = new ServerInfo();
        enterprise.setType("ENTERPRISE");
        enterprise.setActivationStatus(1);
        app.getApplicationSettings().add(enterprise);
        app.getApplicationSettings().setButtonEnableEnterprise(true);
        app.getApplicationSettings().setEnterpriseSslType(SslType.http);
        Settings settings = Screens.open(Settings.class, null).get();
        settings.findViewById(R.id.settings_enterprise_not_trusted).performClick();
        Intent details = shadowOf(settings).getNextStartedActivity();
        // Resolved through the package manager, so even an implicit intent must land on the
        // security details screen.
        assertEquals(SecurityMoreInfoActivity.class.getName(),
                details.resolveActivity(app.getPackageManager()).getClassName());

        SecurityMoreInfoActivity info = Screens.open(SecurityMoreInfoActivity.class, details).get();
        // For HTTP the warning shows, the trust section is hidden and the HTTP details text is
        // displayed.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ctn_warning).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ctn_trust).getVisibility());
        assertEquals(app.getString(R.string.security_details_http),
                ((TextView) info.findViewById(R.id.sec_lbl_details)).getText().toString());

        // With the status set to could_not_connect, the details screen finishes as soon as it
        // opens.
        details.putExtra("com.hp.eprint.ppl.client.EXTRAS_SECURITY_STATUS", SslType.could_not_connect);
        assertTrue(Screens.open(SecurityMoreInfoActivity.class, details).get().isFinishing());
    }
}
