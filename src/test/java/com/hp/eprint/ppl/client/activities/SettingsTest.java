/*
 * Robolectric tests of the Settings, About, License, terms and privacy screens. Each test opens a
 * screen through Screens, clicks a view and reads the intent that click started. It then opens
 * that intent as the next screen and checks its text or extras. A PrintServer stub backs a fresh
 * app per test, and tearDown waits for background work before stopping it. Other tests cover
 * removing the PPL account after confirmation, and the privacy terms gate on first start with
 * where accepting it leads.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ppl.PrintServer;

/** A10: Settings, About and what it opens, and the privacy terms before the first use. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private PrintServer server;
    private GoodApplicationData app;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        app = PrintServerSetup.appWithPplServer(server);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    /**
     * Reads the start right after the click, so it only works for clicks that start an activity
     * synchronously; it returns null when nothing was started, and the caller's first use of the
     * intent then throws.
     */
    private static Intent clicked(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenAboutWithSupportMailLegalTermsAndRating() {
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        Settings settings = Screens.open(Settings.class, null).get();
        // a release build shows no test settings
        assertFalse(settings.findViewById(R.id.ppl_server_container).isShown());
        Intent aboutIntent = clicked(settings, R.id.settings_about);
        About about = Screens.open(About.class, aboutIntent).get();
        assertEquals("Version 1.0.1", text(about, R.id.about_version));

        // Contact support opens a SEND intent with one recipient address and a fixed subject.
        Intent mail = clicked(about, R.id.contact_support);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"eprint-support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("HP ePrint support GOOD", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        License license = Screens.open(License.class, clicked(about, R.id.legal_information)).get();
        assertTrue(text(license, R.id.license_text).contains("Apache License 2.0"));

        TermsOfUseAbout terms = Screens.open(TermsOfUseAbout.class, clicked(about, R.id.terms_of_use)).get();
        // The terms text must equal the raw eula resource as read by Util.readRawTextFile, and
        // Back finishes the screen.
        assertEquals(Util.readRawTextFile(terms, R.raw.eula), text(terms, R.id.TermsOfUseTextAbout));
        terms.findViewById(R.id.TermsOfUseAboutBack).performClick();
        assertTrue(terms.isFinishing());

        // Rating opens the store's details link for the app's package through ACTION_VIEW.
        Intent rate = clicked(about, R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.hp.hpeprintservicezz.good", rate.getDataString());
    }

    @Test
    public void unTickingPplAndConfirmingRemovesTheAccountAndKeepsItOff() {
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        // Both the PPL button flag and an active account are set, so the box starts ticked.
        app.getApplicationSettings().setButtonEnablePPL(true);
        PrintServerSetup.activePplAccount(app, server, "user@example.com");
        Settings settings = Screens.open(Settings.class, null).get();
        CheckBox ppl = settings.findViewById(R.id.checkbox_enableppl);
        assertTrue(ppl.isChecked());

        // Unticking asks for confirmation; after OK and an idle, the box and the flag are off and
        // the PPL server entry's user tag is cleared.
        ppl.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ppl.isChecked());
        assertFalse(app.getApplicationSettings().isButtonEnablePPL());
        assertNull(app.getServerInfoByType("PPL").getUserTag());
    }

    @Test
    public void privacyTermsComeBeforeTheFirstUse() throws Exception {
        // Terms are not accepted here, so the Dashboard starts ShowPrivacyTerms for a result, with
        // request code 104, and the setting stays false.
        ActivityController<Dashboard> dashboard = Screens.firstStart(null);
        ShadowActivity.IntentForResult gate = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        assertEquals(ShowPrivacyTerms.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(104, gate.requestCode);
        assertFalse(app.getApplicationSettings().isTermsOfUserAccepted());

        ShowPrivacyTerms terms = Screens.open(ShowPrivacyTerms.class, gate.intent).get();
        // Accepting sets the terms flag, sets RESULT_OK and finishes the terms screen.
        terms.findViewById(R.id.privacy_terms_accept).performClick();
        assertTrue(app.getApplicationSettings().isTermsOfUserAccepted());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());

        // The Dashboard is stopped, restarted and resumed with terms now accepted and no account
        // set up, and its next start is AuthenticationDashboard.
        dashboard.pause().stop().restart().resume();
        assertEquals(AuthenticationDashboard.class.getName(),
                shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
