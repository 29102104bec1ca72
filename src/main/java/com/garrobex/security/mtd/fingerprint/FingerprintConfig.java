/*
 * Wraps one native-issued fingerprint ticket (state, cipher and sealed key) and runs one
 * authentication at a time for it. start reads the authenticator from
 * GDFingerprintAuthenticationManager's configuration and cancels any earlier run. It then hands
 * the authenticator a new CancellationSignal and a callback that turns the raw results into
 * Listener calls. On success the returned cipher decrypts data. The result goes to
 * FingerprintCallback or FingerprintListener when the listener implements one. start and stop
 * share the instance lock and the one signal field, so at most one run per instance can still be
 * cancelled from here.
 */
package com.garrobex.security.mtd.fingerprint;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.garrobex.security.mtd.keys.AuthCallback;
import com.garrobex.security.mtd.keys.Authenticator;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * One fingerprint authentication that the native library allows (its ticket): whether the
 * fingerprint may be used now, and the key it opens. start() asks the configured authenticator
 * (the sensor) with the ticket's cipher; a match opens the key, which goes to the listener.
 */
public final class FingerprintConfig {

    /**
     * What the sensor tells during an authentication.
     */
    public interface Listener {

        void onAuthError(int errorCode, CharSequence errString);

        /**
         * The finger was not recognized; the sensor keeps listening.
         */
        void onStop();

        void onHelpMessage(int helpCode, CharSequence helpString);

        /**
         * The key could not be opened; timedout when it may be tried again.
         */
        void onCryptoFailure(GeneralSecurityException exception, boolean timedout);

        void onLockout();

        void onTimeout();
    }

    /**
     * The ticket's states.
     */
    public static final class State {
        /** The fingerprint may be used. */
        public static final int FINGERPRINT = 0;
        /** The password is needed again, after the period the policy allows. */
        public static final int PASSWORD_REQUIRED = 1;
        /** The device's password settings have changed since the fingerprint was set up. */
        public static final int SETTINGS_CHANGED = 2;

        private State() {
        }
    }

    private final int state;
    private final Cipher cipher;
    private final byte[] data;
    /**
     * Signal of the running authentication; null before the first start and after stop.
     */
    private CancellationSignal signal;

    /**
     * @param cipher opens data once the fingerprint matches
     * @param data   the key, sealed; null when the match alone is the answer
     */
    public FingerprintConfig(int state, Cipher cipher, byte[] data) {
        this.state = state;
        this.cipher = cipher;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    /**
     * Starts the authentication, unless the ticket does not allow the fingerprint or there is no
     * sensor. A match gives the listener onData (the opened key), or onDone when there is no key.
     *
     * @return whether it started
     */
    public synchronized boolean start(final Listener listener) {
        // Read on every call, so a change of the configured authenticator applies from the next
        // start.
        Authenticator authenticator = GDFingerprintAuthenticationManager.getInstance().getConfiguration().getAuthenticator();
        // Example: a ticket in state PASSWORD_REQUIRED (1) returns false with no sensor call and
        // leaves any running authentication untouched, because stop comes after this check.
        if (state != State.FINGERPRINT || authenticator == null) {
            return false;
        }
        // Cancels the previous run before its signal is replaced; without this, the old run could
        // no longer be cancelled through this object.
        stop();
        signal = new CancellationSignal();
        authenticator.authenticate(cipher, signal, new AuthCallback() {
            @Override
            public void onError(int errorCode, CharSequence err) {
                // Both lockout codes map to onLockout and the timeout code to onTimeout. Every
                // other code goes to onAuthError with its text.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                    listener.onLockout();
                } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT) {
                    listener.onTimeout();
                } else {
                    listener.onAuthError(errorCode, err);
                }
            }

            @Override
            public void onHelp(int helpCode, CharSequence help) {
                listener.onHelpMessage(helpCode, help);
            }

            @Override
            public void onSuccess(Cipher opened) {
                byte[] key;
                try {
                    // With no sealed data, the match alone is the result and key stays null.
                    // Otherwise doFinal decrypts data with the cipher the sensor released.
                    key = data != null ? opened.doFinal(data) : null;
                } catch (GeneralSecurityException e) {
                    // Passes false, which under the Listener contract marks the failure as not
                    // worth retrying.
                    listener.onCryptoFailure(e, false);
                    return;
                }
                // A plain Listener gets nothing on success. A FingerprintListener gets only an
                // opened key and hears nothing when there is no data.
                if (listener instanceof FingerprintCallbackHolder.FingerprintCallback) {
                    FingerprintCallbackHolder.FingerprintCallback callback = (FingerprintCallbackHolder.FingerprintCallback) listener;
                    if (key != null) {
                        callback.onData(key);
                    } else {
                        callback.onDone();
                    }
                } else if (listener instanceof FingerprintListenerHolder.FingerprintListener && key != null) {
                    ((FingerprintListenerHolder.FingerprintListener) listener).onData(key);
                }
            }

            @Override
            public void onFailed() {
                // The authenticator's onFailed is reported to the listener as onStop.
                listener.onStop();
            }
        });
        return true;
    }

    /**
     * Ends the authentication, if one runs.
     */
    public synchronized void stop() {
        // Clearing the field makes a second stop, or the stop inside start, do nothing.
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }
}
