/*
 * Robolectric tests of HPAC: enabling it from Settings and the HPAC screen, the intro dialog on
 * the Dashboard, and NFC tag intents routed to dialogs or to SignIn. They also cover
 * touch-to-authenticate against a local HpacServer stub, the connection manager's two HTTP clients
 * and the code-gated advanced settings. Each test gets a fresh app bound to a PrintServer stub,
 * plus an HpacServer started with false, with terms accepted and the authentication screen marked
 * as shown. Work on background threads is awaited by thread name with awaitThread, which joins
 * those threads and then idles the main looper so results they post appear. tearDown waits for
 * background work and stops both servers.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hp.epe.security.network.ServerType;
import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.core.service.ConnectionManagerService;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.keystorewrapper.SeedManager;
import com.hp.ttauthlib.network.HttpClientConnection;
import com.hp.ttauthlib.service.BaseConnectionManagerService;
import com.hp.ttstarlib.common.StringUtil;
import com.solmetro.gd.apache.http.client.methods.HttpGet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import stubs.hpac.HpacServer;
import stubs.ppl.PrintServer;

/** A11: HPAC turned on, its intro, NFC tags, touch-to-authenticate sign-in and the advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class HpacTest {

    /**
     * Fixed printer UUID written into the tag and expected back as the device id in the login the
     * HPAC server records.
     */
    private static final UUID PRINTER = UUID.fromString("0b9a6f2e-54a1-4c55-8a43-2f1b7c3d9e10");

    private PrintServer printServer;
    private HpacServer hpacServer;
    private GoodApplicationData app;
    private ApplicationSettings settings;

    @Before
    public void setUp() throws Exception {
        printServer = PrintServer.start();
        hpacServer = HpacServer.start(false);
        app = PrintServerSetup.appWithPplServer(printServer);
        settings = app.getApplicationSettings();
        settings.setTermsOfUserAccepted(true);
        settings.setHasAuthenticationScreenBeenShown(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        printServer.stop();
        hpacServer.stop();
    }

    /** A printer's tag: a Network Identity Record with its IPv4 address, host name and UUID. */
    private static NdefMessage printerTag() {
        byte[] host = "printer-7.example.com".getBytes(StandardCharsets.US_ASCII);
        // ByteBuffer writes big-endian, so the 16 bytes follow the same order as the UUID's hex
        // string, most significant half first.
        byte[] uuid = ByteBuffer.allocate(16).putLong(PRINTER.getMostSignificantBits())
                .putLong(PRINTER.getLeastSignificantBits()).array();
        // Payload order: a fixed header ending in the host name's length byte, then the ASCII host
        // name, a fixed two-byte pair and the 16 UUID bytes.
        byte[] payload = StringUtil.concatBytes(new byte[] {1, 0, 3, 4, (byte) 192, 0, 2, 7, 6, (byte) host.length}, host);
        payload = StringUtil.concatBytes(StringUtil.concatBytes(payload, new byte[] {7, 16}), uuid);
        // One well-known record of type Ni with no id; tests rebuild the message to compare bytes,
        // so it must come out identical on every call.
        return new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "Ni".getBytes(StandardCharsets.US_ASCII), null, payload));
    }

    /**
     * Joins every live thread with that name for at most ten seconds each; if no such thread
     * exists yet it returns at once, so callers must start the work first.
     */
    private static void awaitThread(String name) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                thread.join(10000);
            }
        }
        // Idling afterwards runs whatever the joined thread posted to the main thread, such as a
        // result dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle(AlertDialog dialog) {
        // Dialog titles here are read from the custom centered title TextView.
        return ((TextView) dialog.findViewById(R.id.centered_dialog_title)).getText().toString();
    }

    private static void clickOk(AlertDialog dialog) {
        // The looper is idled after the click so its follow-up, such as starting an activity, is
        // recorded before the caller checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enablingHpacFromSettingsThenTheIntroPagesSkipAndCancel() {
        Settings settingsScreen = Screens.open(Settings.class, null).get();
        settingsScreen.findViewById(R.id.hpac_checkbox).performClick();
        // Ticking the HPAC box records a start of the HPAC screen, and that intent is opened as a
        // real activity.
        HPAC hpac = Screens.open(HPAC.class, shadowOf(settingsScreen).getNextStartedActivity()).get();
        // With the server field still empty, enabling is refused and the setting stays off.
        hpac.findViewById(R.id.hpac_enable).performClick();
        assertFalse(settings.isHPACEnabled());
        ((EditText) hpac.findViewById(R.id.hpac_server)).setText("https://hpac.example.com");
        hpac.findViewById(R.id.hpac_enable).performClick();
        assertTrue(settings.isHPACEnabled());
        assertTrue(app.isAuthenticatedAny());
        assertEquals("https://hpac.example.com", settings.getServer(ServerType.hpac).getUrl());
        assertTrue(hpac.isFinishing());

        // Settings are stored before the Dashboard opens from the HPAC screen's start intent,
        // which shows the hpac_enabled dialog at once.
        Screens.storeSettings(app);
        Dashboard dashboard = Screens.open(Dashboard.class, shadowOf(hpac).getNextStartedActivity()).get();
        assertEquals(dashboard.getString(R.string.hpac_enabled), dialogTitle(ShadowAlertDialog.getLatestAlertDialog()));

        // After two more seconds the intro fragment, tagged hpac_intro, is showing on the
        // Dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HPACIntro intro = (HPACIntro) dashboard.getSupportFragmentManager().findFragmentByTag("hpac_intro");
        assertTrue(intro.getDialog().isShowing());
        // The intro must be wider than three quarters of the screen, in integer math; with a
        // 320-pixel decor view that means more than 240 pixels.
        assertTrue(intro.getDialog().getWindow().getDecorView().getWidth() > dashboard.getWindow().getDecorView().getWidth() * 3 / 4);
        ViewPager pager = intro.getDialog().findViewById(R.id.hpac_pager);
        int[] texts = {R.string.authdash_hpac, R.string.hpac_intro_enable, R.string.hpac_touch_phone_setup};
        // Each page is selected, the looper idled and the page fragment fetched from the adapter;
        // its root view is a TextView showing the matching string from texts, in page order.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertEquals(dashboard.getString(texts[page]), ((TextView) shown.getView()).getText().toString());
        }
        intro.getDialog().findViewById(R.id.hpac_intro_skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = app.getApplicationSettings();
        // The flag is checked on settings fetched again from the app, and getDialog returns null
        // once the skip has dismissed the intro.
        assertFalse(settings.getShowHPACIntro());
        assertNull(intro.getDialog());

        // The flag is set true first so the later assertion shows that cancelling, like skipping,
        // turns it off.
        settings.setShowHPACIntro(true);
        intro = new HPACIntro();
        intro.show(dashboard.getSupportFragmentManager(), "hpac_intro");
        shadowOf(Looper.getMainLooper()).idle();
        intro.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getShowHPACIntro());
    }

    @Test
    public void aTagShowsTheHpacDialogsThenLeadsToSignIn() {
        // A mock tag is created because the NFC intent carries EXTRA_TAG alongside the NDEF
        // message.
        Tag tag = Tag.createMockTag(new byte[] {7}, new int[0], new Bundle[0], 0L);
        Intent touched = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {printerTag()});
        Screens.storeSettings(app);
        ActivityController<Dashboard> dashboard = Screens.startDashboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Starts recorded while the Dashboard launched are cleared, so the next start read belongs
        // to the tag intent.
        shadowOf(dashboard.get()).clearNextStartedActivities();

        // With HPAC off, the tag brings up a dialog titled hpac, and OK leads to the HPAC screen.
        dashboard.newIntent(touched);
        AlertDialog mustEnable = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.get().getString(R.string.hpac), dialogTitle(mustEnable));
        clickOk(mustEnable);
        assertEquals(HPAC.class.getName(), shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());

        // With HPAC on, the same intent goes straight to SignIn and carries the message's raw
        // bytes under NFC_MESSAGE_BYTES.
        app.getApplicationSettings().setHPACEnabled(true);
        dashboard.newIntent(touched);
        Intent signIn = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
        assertArrayEquals(printerTag().toByteArray(), signIn.getByteArrayExtra("NFC_MESSAGE_BYTES"));

        // A tag received while Settings is in front shows the hpac_tts dialog, and OK returns to
        // the Dashboard.
        ActivityController<Settings> elsewhere = Screens.open(Settings.class, null);
        elsewhere.newIntent(touched);
        AlertDialog goHome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.get().getString(R.string.hpac_tts), dialogTitle(goHome));
        clickOk(goHome);
        assertEquals(Dashboard.class.getName(), shadowOf(elsewhere.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sign-in screen opened with the printer's tag, once the server replied. */
    private SignIn signIn() throws InterruptedException {
        // SignIn is opened directly with the tag bytes; waiting for the HPACSignIn thread means
        // the server's answer dialog is showing when this returns.
        SignIn signIn = Screens.open(SignIn.class, new Intent(app, SignIn.class)
                .putExtra("NFC_MESSAGE_BYTES", printerTag().toByteArray())).get();
        awaitThread("HPACSignIn");
        return signIn;
    }

    private static String answer() {
        // SignIn reports the server's result as the message of the latest alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void touchToAuthenticateSignsTheCardInAtThePrinterThroughTheHpacServer() throws Exception {
        settings.setHPACEnabled(true);
        settings.getServer(ServerType.hpac).setUrl(hpacServer.getBaseUrl());
        ConnectionManagerService service = Robolectric.setupService(ConnectionManagerService.class);
        // The app's bindService for ConnectionManagerService is wired to the binder of a locally
        // set up instance, so SignIn talks to this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionManagerService.class), service.onBind(new Intent()));

        // No card is registered yet, so sign-in gets the refusal, the attempt flag is set and the
        // server records no login.
        signIn();
        assertEquals("This card is not registered.", answer());
        assertTrue(settings.getHaveAttemptedTouchToSignIn());
        assertTrue(hpacServer.logins().isEmpty());

        // The card id is the seed in hex as StringUtil formats it; registering it under ann makes
        // the second attempt succeed.
        String card = StringUtil.bytesToHexString(SeedManager.getInstance().getSeed(), null, false);
        hpacServer.addCard(card, "ann");
        SignIn signIn = signIn();
        assertEquals("ann is signed in at printer-7.example.com", answer());
        // The recorded login carries the card id, the tag's UUID as device id and the tag's
        // address as the first IPv4 network address.
        JSONObject login = hpacServer.logins().get(0);
        assertEquals(card, login.getJSONObject("credentials").getJSONObject("proximityCard").getString("id"));
        assertEquals(PRINTER.toString(), login.getJSONObject("device").getString("id"));
        assertEquals("192.0.2.7", login.getJSONObject("device").getJSONArray("networkAddresses").getJSONObject(0).getString("ipv4Address"));
        // Dismissing the success message finishes SignIn.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void theTrustAllClientOfTheConnectionManagerAcceptsASelfSignedServer() throws Exception {
        // Started with true, this server presents a self-signed certificate; the finally block
        // stops it even when an assertion fails.
        HpacServer selfSigned = HpacServer.start(true);
        try {
            ConnectionManagerService service = Robolectric.setupService(ConnectionManagerService.class);
            // The service's local binder hands out an HttpClientConnection built with both
            // timeouts set to 5000.
            HttpClientConnection clients = ((BaseConnectionManagerService.LocalBinder) service.onBind(new Intent()))
                    .getHttpClientConnection(5000, 5000);
            String url = selfSigned.getBaseUrl() + "/AD-Authenticator/HPMobile.svc/discoveryTree";
            // The trust-all client must reach the discovery URL with status 200, while the
            // standard client must throw an IOException; reaching fail means it accepted the
            // certificate.
            assertEquals(200, clients.getTrustAllCertsHttpClient().execute(new HttpGet(url)).getStatusLine().getStatusCode());
            try {
                clients.getStandardHttpClient().execute(new HttpGet(url));
                fail("self-signed certificate accepted");
            } catch (IOException expected) {
            }
        } finally {
            selfSigned.stop();
        }
    }

    @Test
    public void advancedSettingsRefuseAWrongCodeThenListTheServersFiles() throws Exception {
        settings.getServer(ServerType.hpac).setUrl(hpacServer.getBaseUrl());
        // The file name contains an HTML entity, and the listed row is expected to show it decoded
        // as a plain ampersand.
        hpacServer.addFile("Budget &amp; Plan.xlsx", "Word", 12, 34567, "2026-08-01");
        HPAC hpac = Screens.open(HPAC.class, null).get();
        hpac.findViewById(R.id.hpac_advanced).performClick();
        HPACAdvancedSettingsGateway gateway = Robolectric.buildActivity(HPACAdvancedSettingsGateway.class,
                shadowOf(hpac).getNextStartedActivity()).setup().get();
        EditText code = gateway.findViewById(R.id.hpac_advanced_id_input);
        // A wrong code turns the input red and starts nothing.
        code.setText("0000fffe");
        gateway.findViewById(R.id.hpac_advanced_enter_button).performClick();
        assertEquals(Color.RED, code.getCurrentTextColor());
        assertNull(shadowOf(gateway).getNextStartedActivity());

        // The accepted code finishes the gateway and starts the advanced settings screen.
        code.setText("0000ffff");
        gateway.findViewById(R.id.hpac_advanced_enter_button).performClick();
        assertTrue(gateway.isFinishing());
        HPACAdvancedSettings advanced = Screens.open(HPACAdvancedSettings.class, shadowOf(gateway).getNextStartedActivity()).get();
        // The file list is filled from the HPACFileList thread; once that has run, the list view
        // is the container's first child.
        awaitThread("HPACFileList");
        ListView files = (ListView) ((android.view.ViewGroup) advanced.findViewById(R.id.hpac_advanced_settings_container)).getChildAt(0);
        // The adapter holds two rows, with the added file at index 1, formatted as name (type):
        // pages, bytes and sent date.
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("Budget & Plan.xlsx (Word): 12 pages, 34567 bytes, sent 2026-08-01", files.getAdapter().getItem(1));
    }
}
