/*
 * Implements FingerprintHandler on top of an AES/CBC/PKCS7 key in the Android key store that needs
 * user authentication. enroll and authenticate both go through start, which fetches or creates the
 * key, lets the subclass's task initialise the cipher, and hands the cipher to the authenticator.
 * The authenticator reports to that task, a Callback, which relays help and results to the
 * caller's FingerprintCallback and runs the subclass's process on success. The shared state is the
 * single key alias, the two task fields and the lockout flag, all of which reset clears.
 */
package com.garrobex.security.mtd.cipher;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.garrobex.security.mtd.biometric.AuthenticatorFactory;
import com.garrobex.security.mtd.keys.AuthCallback;
import com.garrobex.security.mtd.keys.Authenticator;
import com.garrobex.security.mtd.keys.LegacyAuthenticator;
import com.garrobex.security.mtd.keys.PromptAuthenticator;
import com.solmetro.gd.ndkproxy.auth.AuthListener;
import com.solmetro.gd.ndkproxy.auth.FingerprintCallback;
import com.solmetro.gd.ndkproxy.auth.FingerprintHandler;
import com.solmetro.gd.utils.GDLocalizer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint-gated encryption with a key of the device's key store that only an authentication
 * unlocks: enroll encrypts the bytes given and hands back a payload that carries the IV with the
 * cipher text; authenticate decrypts such a payload. The subclass builds the two tasks; the
 * authenticator asks for the fingerprint (its prompt is set through getFingerprintInfo).
 */
abstract class CipherOperation implements FingerprintHandler {

    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * One alias serves every payload and every instance of this class.
     */
    private static final String KEY_NAME = "GDFingerprintKey";
    /**
     * Must match the block mode and padding the key is generated with in key(), or cipher
     * initialisation fails.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    protected Authenticator authenticator;
    /**
     * Computed by setEnabled; false until init or setEnabled runs.
     */
    protected boolean available;
    protected Callback encryptTask;
    protected Callback decryptTask;
    /**
     * Set by a lockout error, cleared by a success or by reset, and reported by isLocked.
     */
    private boolean locked;

    /**
     * One encryption or decryption: the authenticator's outcome goes to the caller's callback.
     */
    abstract class Callback implements AuthCallback {
        private final FingerprintCallback callback;
        /**
         * Counts restart calls for this task only; each new task starts at zero.
         */
        private int restarts;

        Callback(FingerprintCallback callback) {
            this.callback = callback;
        }

        FingerprintCallback getCallback() {
            return callback;
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            // Only the two lockout codes are acted on; other errors leave the flag as it was.
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                locked = true;
            }
        }

        @Override
        public void onHelp(int helpCode, CharSequence helpString) {
            callback.onHelp(helpCode, helpString);
        }

        /**
         * A finger that is not recognized; the authenticator waits for another.
         */
        @Override
        public void onFailed() {
            // Passes 0 as the help code, with the localized text.
            callback.onHelp(0, GDLocalizer.getLocalizedString("Fingerprint not recognized. Try again."));
        }

        @Override
        public void onSuccess(Cipher cipher) {
            // A recognized fingerprint ends any lockout.
            locked = false;
            try {
                // process runs with the cipher the authenticator unlocked. A failure is reported
                // with the flag false, unlike the true that start passes after the key is lost,
                // and onEnd follows either way.
                process(cipher);
            } catch (GeneralSecurityException e) {
                callback.onFailure(e, false);
            }
            callback.onEnd();
        }

        void onCancelled() {
            callback.onCancel();
            callback.onEnd();
        }

        /**
         * Asks for the fingerprint again, up to the handler's retry count, then gives up.
         */
        void restart() {
            // The counter rises on every call. With a retry count of 2, the first two calls ask
            // again and the third cancels.
            if (restarts++ >= getRetryCount()) {
                onCancelled();
                return;
            }
            try {
                // start builds a new cipher but keeps the same task, so restarts keeps counting.
                start(this);
            } catch (GeneralSecurityException e) {
                // Unlike a finger that is not recognized, a failure to start again ends the
                // operation with onFailure and then onEnd.
                callback.onFailure(e, false);
                callback.onEnd();
            }
        }

        protected abstract void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException;

        protected abstract void process(Cipher cipher) throws GeneralSecurityException;
    }

    protected abstract Callback getEncryptTask(FingerprintCallback callback, byte[] data);

    protected abstract Callback getDecryptTask(FingerprintCallback callback, byte[] iv, byte[] data);

    @Override
    public void init(final Context context) {
        // The context goes to whichever of the two known authenticator types is set; any other
        // type gets none.
        if (authenticator instanceof PromptAuthenticator) {
            ((PromptAuthenticator) authenticator).setContext(context);
        } else if (authenticator instanceof LegacyAuthenticator) {
            ((LegacyAuthenticator) authenticator).setContext(context);
        }
        // Enabling right after init makes available reflect the device's current hardware and
        // enrolment.
        setEnabled(true);
    }

    @Override
    public boolean isSupported() {
        try {
            // Asks the factory's authenticator, not the field; any exception counts as
            // unsupported.
            return AuthenticatorFactory.getInstance().getAuthenticator().isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // For example, enabling on a device with a sensor but no enrolled finger gives false.
        available = enabled && isSupported() && isEnrolled();
    }

    @Override
    public boolean isEnrolled() {
        try {
            return AuthenticatorFactory.getInstance().getAuthenticator().hasEnrolledBiometrics();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the key: what it encrypted can no longer be decrypted.
     */
    @Override
    public void reset() {
        try {
            keyStore().deleteEntry(KEY_NAME);
        } catch (GeneralSecurityException e) {
            // no key store, so no key either
        }
        // Dropping the tasks and the lockout flag returns the handler to its state before any
        // operation.
        encryptTask = null;
        decryptTask = null;
        locked = false;
    }

    /**
     * Decrypts a payload that enroll gave, once the fingerprint is recognized; the callback gets
     * onSuccess with the bytes.
     *
     * @return cancels the authentication; null when it could not start
     */
    @Override
    public AuthListener authenticate(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException {
        // The first byte is the IV length and is signed, so a byte above 127 reads as negative and
        // is refused, like a null or empty key.
        final int ivLength = key == null || key.length == 0 ? -1 : key[0];
        // For a 49-byte payload starting with 16, the IV is bytes 1 to 16 and the cipher text is
        // bytes 17 to 48; a payload shorter than 17 bytes is refused.
        if (ivLength < 0 || key.length < 1 + ivLength) {
            throw new GeneralSecurityException("Invalid data");
        }
        // The previous decryption task is dropped before the subclass builds the new one.
        decryptTask = null;
        return start(getDecryptTask(callback, Arrays.copyOfRange(key, 1, 1 + ivLength), Arrays.copyOfRange(key, 1 + ivLength, key.length)));
    }

    /**
     * Encrypts the bytes once the fingerprint is recognized; the callback gets onEnrolled with the
     * payload.
     *
     * @return cancels the authentication; null when it could not start
     */
    @Override
    public AuthListener enroll(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException {
        // The previous encryption task is dropped before the subclass builds the new one.
        encryptTask = null;
        return start(getEncryptTask(callback, key));
    }

    private AuthListener start(final Callback task) throws GeneralSecurityException {
        // A new cipher for each start, because the cipher is the object that the authenticator
        // unlocks.
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            // key() creates the key on first use; any other GeneralSecurityException propagates to
            // the caller of enroll or authenticate.
            task.initCipher(cipher, key());
        } catch (KeyPermanentlyInvalidatedException e) {
            // The device's fingerprints changed since the key was made.
            reset();
            // The key is already deleted by reset, and the flag true marks this failure as the
            // lost-key case.
            task.getCallback().onFailure(e, true);
            return null;
        }
        final CancellationSignal signal = new CancellationSignal();
        // onStart reaches the caller before the authenticator can report anything.
        task.getCallback().onStart();
        authenticator.authenticate(cipher, signal, task);
        // The returned AuthListener cancels this signal, and with it the authentication.
        return signal::cancel;
    }

    private static KeyStore keyStore() throws GeneralSecurityException {
        // A fresh store is loaded on every call; IOException is wrapped so that callers handle
        // only one exception type.
        final KeyStore store = KeyStore.getInstance(KEY_STORE);
        try {
            store.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        return store;
    }

    private static SecretKey key() throws GeneralSecurityException {
        final KeyStore store = keyStore();
        // An existing key is reused, so every payload depends on the same key.
        if (store.containsAlias(KEY_NAME)) {
            return (SecretKey) store.getKey(KEY_NAME, null);
        }
        final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }

    /**
     * @return the IV's length, the IV and the data; null when the IV does not fit
     */
    protected final byte[] packData(byte[] iv, byte[] data) {
        // The length must fit the single signed byte that authenticate reads back, so it can be at
        // most 127.
        if (iv == null || iv.length > Byte.MAX_VALUE) {
            return null;
        }
        // For a 16-byte IV and 32 bytes of cipher text, the payload is 49 bytes long, with 16 in
        // the first byte.
        final byte[] payload = new byte[1 + iv.length + data.length];
        payload[0] = (byte) iv.length;
        System.arraycopy(iv, 0, payload, 1, iv.length);
        System.arraycopy(data, 0, payload, 1 + iv.length, data.length);
        return payload;
    }

    @Override
    public Authenticator getFingerprintInfo() {
        return authenticator;
    }

    /**
     * @return the name of the device key that protects the payload
     */
    @Override
    public String getFingerprintId(byte[] key) {
        // The argument is not read; every payload is protected by the same key.
        return KEY_NAME;
    }

    /**
     * @return whether too many fingerprints were refused and the sensor is locked out
     */
    @Override
    public boolean isLocked() {
        return locked;
    }
}
