/*
 * Walks the SDK's own screens as a user would, in Robolectric. It covers the first start through
 * welcome, activation, disclaimer and password to authorization; later unlocks by password or
 * fingerprint; remote lock and wipe; server choice; easy activation through another application;
 * approval and reauthentication requests; identity sharing; log upload; and notices. The stubs
 * GDContainer and GDScreens set the container's state and raise screens, SdkScreens reads and
 * drives what the host activity shows, and AppActivity counts the GDStateListener callbacks the
 * app receives. Alert dialogs are read and cleared through dialogMessage, so each check sees only
 * the newest one.
 */
package com.solmetro.gd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.solmetro.gd.ui.SdkScreens.click;
import static com.solmetro.gd.ui.SdkScreens.host;
import static com.solmetro.gd.ui.SdkScreens.text;
import static com.solmetro.gd.ui.SdkScreens.type;
import static com.solmetro.gd.ui.SdkScreens.unlock;
import static com.solmetro.gd.ui.SdkScreens.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.LocalizationManager;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;
import com.solmetro.gd.ndkproxy.ui.data.MtdPrivacy;
import com.solmetro.gd.ndkproxy.ui.data.NoPasswordNotification;
import com.solmetro.gd.ndkproxy.ui.data.OptionalPasswordChange;
import com.solmetro.gd.ndkproxy.ui.data.PleaseWaitBlock;
import com.solmetro.gd.ndkproxy.ui.data.StringListBlock;
import com.solmetro.gd.ui_control.ScreenHostActivity;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gd.utils.GDLocalizer;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubs.device.ShadowBiometricPrompt;
import stubs.gd.GDContainer;
import stubs.gd.GDScreens;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkScreensTest {

    /**
     * Typed as the user ID at activation, and later read back from the application config.
     */
    private static final String USER = "user@example.com";
    /**
     * The access key activation accepts; typeKey splits it across three fields of five characters.
     */
    private static final String KEY = "K7QM2XR4TD9WPLB";

    /**
     * Launching this activity starts the SDK flow through activityInit. The counters record how
     * often each state callback ran, so tests can check that an event came exactly once or not
     * yet.
     */
    public static class AppActivity extends Activity implements GDStateListener {
        int authorized;
        int locked;
        int wiped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GDAndroid.getInstance().activityInit(this);
        }

        @Override public void onAuthorized() { authorized++; }
        @Override public void onLocked() { locked++; }
        @Override public void onWiped() { wiped++; }
        @Override public void onUpdateConfig(Map<String, Object> config) {}
        @Override public void onUpdatePolicy(Map<String, Object> policy) {}
        @Override public void onUpdateServices() {}
        @Override public void onUpdateEntitlements() {}
    }

    @Test
    public void firstStartActivatesSetsThePasswordAndAuthorizesLaterStartsUnlock() {
        // With nothing activated, the first start shows the welcome screen in the SDK's host
        // activity.
        AppActivity app = Robolectric.setupActivity(AppActivity.class);
        assertEquals("Welcome", text(R.id.title));
        click(R.id.gd_ok_button);

        assertEquals("Activation", text(R.id.title));
        type(R.id.COM_GOOD_GD_EPROV_EMAIL_FIELD, USER);
        // This key differs from KEY and is rejected, even though the access button is already
        // enabled.
        typeKey("K7QM2XR4TD9WPLX");
        assertTrue(view(R.id.COM_GOOD_GD_EPROV_ACCESS_BUTTON).isEnabled());
        click(R.id.COM_GOOD_GD_EPROV_ACCESS_BUTTON);
        assertEquals("The user ID or the access key is not valid.", dialogMessage());
        // The lower-case form of KEY is accepted, so the key is compared without regard to case.
        typeKey(KEY.toLowerCase());
        click(R.id.COM_GOOD_GD_EPROV_ACCESS_BUTTON);

        assertTrue(text(R.id.gd_disclaimer_text).startsWith("This application and the data in it belong"));
        click(R.id.gd_ok_button);

        assertEquals("Set Password", text(R.id.title));
        assertEquals("At least 6 characters.\nAt least one letter and one digit.", text(R.id.userInstructionText));
        assertEquals(View.GONE, view(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT).getVisibility());
        // Four characters fall short of the six the instructions ask for.
        setPassword("abc1", "abc1");
        assertEquals("The password is too short.", dialogMessage());
        setPassword("secret1", "secret2");
        assertEquals("The passwords do not match.", dialogMessage());
        // Neither failed attempt authorizes the app.
        assertEquals(0, app.authorized);
        setPassword("secret1", "secret1");
        assertEquals(1, app.authorized);
        // After authorization no SDK screen remains, so no host is registered.
        assertNull(ScreenHostActivity.getHost());
        assertEquals(USER, GDAndroid.getInstance().getApplicationConfig().get("userId"));

        // Locking and launching again leads to the unlock screen instead of activation.
        GDContainer.lock();
        AppActivity later = Robolectric.setupActivity(AppActivity.class);
        assertEquals("Unlock", text(R.id.title));
        unlock("secret2");
        assertEquals("Unlock Failure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("The password is not correct.", dialogMessage());
        assertEquals(0, later.authorized);
        unlock("secret1");
        assertEquals(1, later.authorized);
        assertTrue(GDContainer.isUnlocked());
    }

    @Test
    public void activationHelpOpensItsPageAndCancellingTheActivationGoesBackToTheWelcome() {
        Robolectric.setupActivity(AppActivity.class);
        click(R.id.gd_ok_button);
        click(R.id.activationKeyLink);
        // The help screen shows the address of the access-key page.
        assertEquals("https://help.example.com/access-key", text(R.id.gd_learn_more_details));
        click(R.id.gd_ok_button);
        // Back from activation returns to the welcome, and back on the welcome leaves it showing.
        host().onBackPressed();
        assertEquals("Welcome", text(R.id.title));
        host().onBackPressed();
        assertEquals("Welcome", text(R.id.title));
    }

    @Test
    public void remoteLockAndWipeBlockTheAppAndReachItsListeners() {
        // The container is activated, given a password and unlocked beforehand, so the launch
        // authorizes at once.
        GDContainer.activate(USER);
        GDContainer.setPassword("secret1");
        GDContainer.unlock("secret1");
        AppActivity app = Robolectric.setupActivity(AppActivity.class);
        assertEquals(1, app.authorized);

        GDScreens.remoteLock("Your device was reported lost.");
        assertEquals(1, app.locked);
        assertEquals("Remote Lock", text(R.id.COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW));
        assertEquals("Your device was reported lost.", text(R.id.COM_GOOD_GD_BLOCK_VIEW_MESSAGE_VIEW));
        // OK does nothing while the remote lock stands; once the lock is lifted, OK leads to the
        // unlock screen.
        click(R.id.gd_ok_button);
        assertEquals("Remote Lock", text(R.id.COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW));
        GDScreens.liftRemoteLock();
        click(R.id.gd_ok_button);
        assertEquals("Unlock", text(R.id.title));

        GDScreens.wipe("Too many failed unlock attempts.");
        assertEquals(1, app.wiped);
        // A wipe removes the activation, so after the block the flow starts again at the welcome.
        assertFalse(GDContainer.isActivated());
        assertEquals("Invalid Device", text(R.id.COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW));
        assertEquals("Too many failed unlock attempts.", text(R.id.COM_GOOD_GD_BLOCK_VIEW_MESSAGE_VIEW));
        click(R.id.gd_ok_button);
        assertEquals("Welcome", text(R.id.title));
    }

    @Test
    public void optionalPasswordChangeAsksForTheOldPasswordAndMayBeSkipped() {
        GDContainer.activate(USER);
        GDContainer.setPassword("secret1");
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        CoreUI.showUI(new OptionalPasswordChange(GDScreens.newScreen("Change Password", null, true, true)));
        // Unlike the first password setting, a change shows the old-password field.
        assertEquals(View.VISIBLE, view(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT).getVisibility());
        type(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT, "secret9");
        setPassword("better2", "better2");
        assertEquals("The current password is not correct.", dialogMessage());
        // A wrong current password leaves the stored password unchanged.
        assertTrue(GDContainer.isPassword("secret1"));

        // The host is taken before the cancel, so its finishing can be checked once the last
        // screen has closed.
        ScreenHostActivity host = host();
        click(R.id.gd_cancel_button1);
        assertNull(UiRegistry.getInstance().getTop());
        assertTrue(host.isFinishing());
    }

    @Test
    public void startingWindowGivesWayToTheScreensAndTheHostFinishesWithTheLast() {
        // newScreen returns a handle; the please-wait screen made from it is later closed by that
        // same handle.
        long wait = GDScreens.newScreen(null, "Activating the application", false, false);
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        ScreenHostActivity host = Robolectric.setupActivity(GDInternalActivity.class);
        // Before any screen is shown, the host displays the starting window.
        assertTrue(content(host) instanceof StartingWindowView);

        CoreUI.showUI(new PleaseWaitBlock(wait));
        // The please-wait screen reuses the host already started instead of launching another.
        assertSame(host, ScreenHostActivity.getHost());
        assertEquals("Activating the application", text(R.id.info_text));

        CoreUI.showUI(new StringListBlock(GDScreens.newScreen("Certificates", null, true, false), new String[] {"one", "two"}));
        ListView list = host.findViewById(R.id.items_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("two", list.getAdapter().getItem(1));
        // OK closes the list, and the please-wait screen under it shows again.
        click(R.id.gd_ok_button);
        assertEquals("Activating the application", text(R.id.info_text));

        CoreUI.closeUI(wait);
        // Closing the last screen finishes the host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void applicationTextsForGdKeysReachTheScreensUntilReset() {
        LocalizationManager localization = LocalizationManager.getInstance();
        try {
            // An empty custom text is rejected with a RuntimeException.
            localization.applyCustom("en", "Unlock", "");
            fail("empty text taken");
        } catch (RuntimeException expected) {
        }
        localization.applyCustom("en", "Unlock", "Open HP ePrint");
        GDContainer.activate(USER);
        GDContainer.setPassword("secret1");
        Robolectric.setupActivity(AppActivity.class);
        // The application's text for the Unlock key replaces the default title.
        assertEquals("Open HP ePrint", text(R.id.title));

        localization.resetLocalization("en");
        assertEquals("Unlock", GDLocalizer.getLocalizedString("Unlock"));
        // Returns the singleton to its default texts after the reset checked above.
        localization.applyDefault();
    }

    @Test
    public void fingerprintUnlocksThroughThePromptOrGivesWayToThePassword() throws Exception {
        GDContainer.activate(USER);
        GDContainer.setPassword("secret1");
        GDScreens.enableFingerprint("secret1");
        AppActivity app = Robolectric.setupActivity(AppActivity.class);
        ScreenHostActivity screen = host();
        // With fingerprint enabled, the unlock starts with the biometric prompt.
        assertEquals("Login", ShadowBiometricPrompt.shownTitle());
        // the user leaves the prompt and comes back to it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        // Pausing and resuming the host shows the prompt again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals("Login", ShadowBiometricPrompt.shownTitle());
        ShadowBiometricPrompt.touch(false);
        // A failed touch authorizes nothing; the looper is idled so the prompt's callback runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.authorized);
        ShadowBiometricPrompt.touch(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.authorized);

        GDContainer.lock();
        AppActivity later = Robolectric.setupActivity(AppActivity.class);
        host();
        // The negative button dismisses the prompt and falls back to the password screen.
        ShadowBiometricPrompt.pressNegativeButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowBiometricPrompt.shownTitle());
        assertEquals("Unlock", text(R.id.title));
        unlock("secret1");
        assertEquals(1, later.authorized);
    }

    @Test
    public void serverChoiceComesBeforeTheActivationAndItsCancelBeforeTheWelcome() {
        // Names and host names come in pairs, so item 1 of the list is Beta.
        GDScreens.offerServers("Production", "na.example.com", "Beta", "beta.example.com");
        Robolectric.setupActivity(AppActivity.class);
        click(R.id.gd_ok_button);
        assertEquals("Choose a Server", text(R.id.title));
        // Back from the server choice returns to the welcome.
        host().onBackPressed();
        assertEquals("Welcome", text(R.id.title));
        click(R.id.gd_ok_button);
        ListView list = host().findViewById(R.id.items_list);
        View beta = list.getAdapter().getView(1, null, list);
        assertEquals("beta.example.com", ((TextView) beta.findViewById(R.id.details)).getText().toString());
        // OK stays disabled until a server is picked.
        assertFalse(view(R.id.COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_OK_BUTTON).isEnabled());
        list.performItemClick(beta, 1, 1);
        assertEquals("Beta", text(R.id.gd_selected_noc_label));
        click(R.id.COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_OK_BUTTON);
        assertEquals("Beta", GDScreens.server());
        assertEquals("Activation", text(R.id.title));
    }

    @Test
    public void easyActivationAsksAnotherApplicationOrTurnsToTheAccessKey() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        IccPeer vault = new IccPeer(application, "com.example.vault");
        Robolectric.setupActivity(AppActivity.class);
        click(R.id.gd_ok_button);
        // A registered peer application makes the welcome lead to easy activation instead of the
        // access key.
        assertEquals("Easy Activation", text(R.id.title));
        new IccPeer(application, "com.example.mail");
        // A second peer appears in the list only after the change is announced and the looper is
        // idled.
        GDScreens.applicationsChanged();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = host().findViewById(R.id.items_list);
        assertEquals(2, list.getAdapter().getCount());
        // The additional button turns to activation by access key.
        click(R.id.COM_GOOD_GD_ADDITIONAL_BUTTON);
        assertEquals("Activation", text(R.id.title));

        host().onBackPressed();
        // Code 403 from the vault leaves the app unactivated at the access-key screen.
        pickAndAnswer(vault, "{\"code\":403,\"provID\":\"\",\"pin\":\"\"}");
        assertEquals("Activation", text(R.id.title));
        assertFalse(GDContainer.isActivated());

        host().onBackPressed();
        // Code 0 with the user ID and KEY activates the app and moves on to the disclaimer.
        pickAndAnswer(vault, "{\"code\":0,\"provID\":\"" + USER + "\",\"pin\":\"" + KEY + "\"}");
        assertTrue(GDContainer.isActivated());
        assertTrue(text(R.id.gd_disclaimer_text).startsWith("This application and the data in it belong"));
    }

    /**
     * From the welcome, the user picks the vault to activate this application; the vault gets the
     * request and gives the answer.
     */
    private static void pickAndAnswer(IccPeer vault, String answer) throws Exception {
        click(R.id.gd_ok_button);
        ListView list = host().findViewById(R.id.items_list);
        // The two applications may be listed in either order, so the vault's index is found by its
        // package name.
        int index = vault.packageName.equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(null, index, index);
        IccRequest request = vault.receive(IccMessageType.ACT_REQ);
        // The vault builds its crypto from the serverPublic annotation of the request. It replies
        // with its own public key and the answer sealed by that crypto.
        GTContainerCrypto crypto = IccPeer.agree(new GTContainerCrypto(), request.annotations.get("serverPublic"));
        vault.send(IccMessageType.ACT_RESP, request.targetAppId, "clientPublic", crypto.getPublicKey(),
                "securePackage", IccPeer.seal(crypto, answer));
        // Waits until the selection screen has left the registry, so the caller checks the screen
        // that follows it.
        IccPeer.await(() -> UiRegistry.getInstance().get(UiScreen.UI_ACTIVATION_DELEGATION_SELECTION) == null);
    }

    @Test
    public void anotherApplicationsRequestIsApprovedWithThePasswordOrTheFingerprintOrDenied() throws Exception {
        GDContainer.activate(USER);
        GDContainer.setPassword("secret1");
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        // With the last argument false the request is for activation; with true, further on, it is
        // for a certificate, as the recorded answers show.
        GDScreens.requestApproval("Vault", "Vault asks to be activated.", false);
        assertEquals("Vault", text(R.id.reqAppNameText));
        assertEquals("Vault asks to be activated.", text(R.id.details));
        unlock("secret2");
        assertEquals("The password is not correct.", dialogMessage());
        unlock("secret1");
        // Each handled request appends its outcome to GDScreens.answers, and the approval screen
        // closes.
        assertEquals(Arrays.asList("activation approved"), GDScreens.answers());
        assertNull(UiRegistry.getInstance().getTop());

        GDScreens.requestApproval("Vault", "Vault asks for a certificate.", true);
        click(R.id.gd_cancel_button1);
        assertEquals(Arrays.asList("activation approved", "certificate request denied"), GDScreens.answers());

        GDScreens.enableFingerprint("secret1");
        GDScreens.requestApproval("Mail", "Mail asks to be activated.", false);
        // Starts the host so the prompt shows; a good touch then approves without a password.
        host();
        ShadowBiometricPrompt.touch(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("activation approved", GDScreens.answers().get(2));
    }

    @Test
    public void reauthenticationCountsDownByTheClockAndEndsWithThePasswordOrTheTime() {
        GDContainer.setUnlocked();
        GDContainer.setPassword("secret1");
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        GDScreens.requestReauthentication("Confirm", "Vault asks you to confirm it is you.", 30);
        ProgressBar left = (ProgressBar) view(R.id.timeoutProgress);
        // The 30-second timeout becomes a maximum of 30000 milliseconds.
        assertEquals(30000, left.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds of clock, about 20000 remain: the bar counts the time left, within a
        // tolerance of one second.
        assertEquals(20000, left.getProgress(), 1000);
        unlock("secret1");
        assertEquals(Arrays.asList("reauthenticated"), GDScreens.answers());

        GDScreens.requestReauthentication("Confirm", "Vault asks you to confirm it is you.", 5);
        // The host is started before the clock is advanced by the full five seconds.
        host();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five idle seconds reach the timeout, which records its answer and closes the screen.
        assertEquals(Arrays.asList("reauthenticated", "reauthentication timed out"), GDScreens.answers());
        assertNull(UiRegistry.getInstance().getTop());
    }

    @Test
    public void identitySharingNeedsItsIdAndSecretAndTheUsersConsent() {
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        GDScreens.requestIdentitySharing(null, null);
        // Without an id and secret, OK is disabled and only cancel remains.
        assertFalse(view(R.id.gd_ok_button).isEnabled());
        click(R.id.gd_cancel_button1);
        GDScreens.requestIdentitySharing("identity-7", "s3cret");
        assertEquals("identity-7", text(R.id.details));
        click(R.id.gd_ok_button);
        // The cancel is answered first, then the shared id.
        assertEquals(Arrays.asList("identity not shared", "identity shared identity-7"), GDScreens.answers());
    }

    @Test
    public void logUploadShowsWhatIsSentAndCloses() {
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        ShadowLog.clear();
        // The logged message upload me is nine characters long, which the progress shows as 9 of 9
        // bytes.
        GDLog.log(14, "upload me");
        GDFileSystemImpl.uploadLogs();
        assertEquals("Logs uploaded", text(R.id.bbd_tv_log_uploader_status));
        assertEquals("9 of 9 bytes", text(R.id.bbd_tv_bytes_progress));
        ScreenHostActivity host = host();
        // Cancelling closes the uploader and finishes the host.
        click(R.id.bbd_btn_cancel_upload_logs);
        assertTrue(host.isFinishing());
    }

    @Test
    public void noticesShowTheNativeTextsUntilAcknowledged() {
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        CoreUI.showUI(new MtdPrivacy(GDScreens.newScreen("Privacy", "Threat defence reads the apps on this device.", true, false)));
        assertEquals("Threat defence reads the apps on this device.", text(R.id.gd_mtd_disclaimer_text));
        CoreUI.showUI(new NoPasswordNotification(GDScreens.newScreen("No Password", "This app opens without a password.", true, false)));
        assertEquals("This app opens without a password.", text(R.id.COM_GOOD_GD_PASSWORD_REQUIRED_TEXT));
        // OK closes the later notice, and the earlier one shows again.
        click(R.id.gd_ok_button);
        assertEquals("Privacy", text(R.id.gd_mtd_disclaimer_heading_text));
        ScreenHostActivity host = host();
        // Acknowledging the last notice finishes the host.
        click(R.id.gd_ok_button);
        assertTrue(host.isFinishing());
    }

    private static View content(Activity activity) {
        // The activity's own content is the first child of the android.R.id.content frame.
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void typeKey(String key) {
        // Five characters go in each field, so a 15-character key fills all three.
        type(R.id.editTextForPin1, key.substring(0, 5));
        type(R.id.editTextForPin2, key.substring(5, 10));
        type(R.id.editTextForPin3, key.substring(10));
    }

    private static void setPassword(String password, String confirmation) {
        type(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_NEW_PWD_EDIT, password);
        type(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_CONFIRM_PWD_EDIT, confirmation);
        click(R.id.gd_ok_button);
    }

    private static String dialogMessage() {
        // Dismissing and resetting after reading leaves no old dialog for the next call to find.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }
}
