/*
 * Robolectric's BiometricManager is set to allow authentication, AndroidKeyStore is installed, and
 * a BiometricPrompt is given to the handler's PromptAuthenticator. Each enroll or authenticate
 * call is completed by a simulated touch through ShadowBiometricPrompt. Caller records every
 * callback so the order of events can be checked. The secret each enrollment returns is passed
 * back to authenticate, which must give the original bytes.
 */
package com.garrobex.security.mtd.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.garrobex.security.mtd.keys.PromptAuthenticator;
import com.solmetro.gd.ndkproxy.auth.FingerprintCallback;
import com.solmetro.gd.utils.GDInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import stubs.device.AndroidKeyStore;
import stubs.device.ShadowBiometricPrompt;

/** S13: data encrypted after a fingerprint is decrypted after another one; a refused finger decrypts nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherHandlerTest {

    /** The caller's callback: what it was told, in order. */
    private static final class Caller implements FingerprintCallback {
        /**
         * The callbacks are appended in arrival order. enrolled holds what onEnrolled gave, and
         * decrypted holds what onSuccess gave; each is overwritten by later calls.
         */
        final List<String> events = new ArrayList<>();
        byte[] enrolled;
        byte[] decrypted;

        @Override public void onAcquired(int id, CharSequence text) { events.add("acquired"); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onEnd() { events.add("end"); }
        @Override public void onEnrolled(byte[] key) { enrolled = key; events.add("enrolled"); }
        @Override public void onFailure(GeneralSecurityException e, boolean reset) { events.add("failure"); }
        @Override public void onHelp(int id, CharSequence text) { events.add("help"); }
        @Override public void onReset() { events.add("reset"); }
        /**
         * No retries are asked for, yet a refused touch shows up as "help", and the same session
         * still accepts the next touch.
         */
        @Override public int getRetryLimit() { return 0; }
        @Override public boolean shouldRetry() { return false; }
        @Override public void onStart() { events.add("start"); }
        @Override public void onSuccess(byte[] key) { decrypted = key; events.add("success"); }
    }

    /**
     * true means an enrolled finger. Idling the main looper runs the callbacks posted there before
     * any assertion.
     */
    private static void touch(boolean enrolled) {
        ShadowBiometricPrompt.touch(enrolled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void encryptsAndDecryptsAfterTheFingerprint() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
        AndroidKeyStore.install();
        ((ShadowBiometricManager) Shadow.extract(application.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        final CipherHandler handler = new CipherHandler();
        handler.init(application);
        assertTrue(handler.isAvailable());
        ((PromptAuthenticator) handler.getFingerprintInfo()).setPrompt(new BiometricPrompt.Builder(application)
                .setTitle("Unlock").setNegativeButton("Cancel", application.getMainExecutor(), (dialog, which) -> { }).build());

        final Caller first = new Caller();
        // Two enrollments with different secrets, each finished by an accepted touch.
        handler.enroll(first, "container key".getBytes());
        touch(true);
        final Caller second = new Caller();
        handler.enroll(second, "other key".getBytes());
        touch(true);

        final Caller reader = new Caller();
        // The first secret is read after the second enrollment, which shows that enrolling again
        // leaves the earlier secret readable.
        handler.authenticate(reader, first.enrolled);
        touch(false);
        touch(true);
        assertArrayEquals("container key".getBytes(), reader.decrypted);
        // The refused touch adds only "help", with no "failure" or "cancel", and the accepted one
        // ends the session.
        assertEquals(List.of("start", "help", "success", "end"), reader.events);
        // The same Caller is reused: events keep growing and decrypted is replaced by the second
        // secret.
        handler.authenticate(reader, second.enrolled);
        touch(true);
        assertArrayEquals("other key".getBytes(), reader.decrypted);
    }
}
