package com.garrobex.security.mtd.cipher;

import com.garrobex.security.mtd.keys.AuthCallback;
import com.garrobex.security.mtd.keys.LegacyAuthenticator;
import com.solmetro.gd.ndkproxy.auth.FingerprintCallback;
import com.solmetro.gd.ndkproxy.auth.FingerprintHandler;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The class provides the cipher operations for data encryption and decryption.
 *
 */
public final class DataCipher extends CipherOperation implements FingerprintHandler {

    /**
     * It is used to create an object of the DataCipher class.
     *
     * @throws Exception Generically handles any exceptions resulting from operations which are executed within the method.
     */
    public DataCipher() throws Exception {
        super();
        authenticator = new LegacyAuthenticator();
    }

    /**
     * This property returns true if the DataCipher instance is available.
     */
    @Override
    public final boolean isAvailable() {
        return available;
    }

    /**
     * Creates the encryption operation; CipherOperation drops the one of an earlier call first.
     */
    @Override
    protected final Callback getEncryptTask(final FingerprintCallback callback, final byte[] data) {
        if (encryptTask == null) {
            encryptTask = new OperationCallback(callback) {
                @Override
                protected final void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException {
                    // No IV is supplied, so init generates one; it is read back after doFinal.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                }

                @Override
                protected final void process(Cipher cipher) throws GeneralSecurityException {
                    byte[] cipherText = cipher.doFinal(data);
                    byte[] iv = cipher.getIV();
                    // The IV is carried in the payload because decryption initialises its cipher
                    // with it (see getDecryptTask).
                    byte[] payload = packData(iv, cipherText);
                    if (payload != null) {
                        callback.onEnrolled(payload);
                    } else {
                        callback.onFailure(new GeneralSecurityException(GDLocalizer.getLocalizedString("Failed to create data")), true);
                    }
                }
            };
        }
        return encryptTask;
    }

    /**
     * Creates the decryption operation; CipherOperation drops the one of an earlier call first.
     */
    @Override
    protected final Callback getDecryptTask(final FingerprintCallback callback, final byte[] iv, final byte[]
            data) {
        if (decryptTask == null) {
            decryptTask = new OperationCallback(callback) {
                @Override
                protected final void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException {
                    // The iv must be the one the encrypting cipher produced for this data.
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                }

                @Override
                protected final void process(Cipher cipher) throws GeneralSecurityException {
                    byte[] plainText = cipher.doFinal(data);
                    callback.onSuccess(plainText);
                }
            };
        }
        return decryptTask;
    }

    /**
     * Base for the cipher operations; forwards authentication events to the callback.
     */
    abstract class OperationCallback extends Callback implements AuthCallback {
        public OperationCallback(FingerprintCallback callback) {
            super(callback);
        }

        @Override
        public final void onError(int errorCode, CharSequence errorMsg) {
            // Base handling runs first for every code, including the ones dispatched below.
            super.onError(errorCode, errorMsg);

            // Codes 3 and 7 have dedicated callbacks, 5 restarts, all others are forwarded.
            if (errorCode == 3) {
                getCallback().onStart();
            } else if (errorCode == 7) {
                getCallback().onCancel();
            } else if(errorCode != 5) {
                getCallback().onHelp(errorCode, errorMsg);
            } else {
                // Code 5 is never reported to the callback; the operation restarts instead.
                restart();
            }
        }

        @Override
        public final void onHelp(int helpCode, CharSequence helpMsg) {
            super.onHelp(helpCode, helpMsg);
        }

        @Override
        public final void onFailed() {
            super.onFailed();
        }

        @Override
        public final void onSuccess(Cipher cipher) {
            super.onSuccess(cipher);
        }
    }

    /**
     * This property returns the buffer size.
     */
    @Override
    public final int getBufferSize() {
        // 192 * 1024 = 196608 bytes.
        return 192 * 1024; // 192KB
    }

    /**
     * This property returns the retry count.
     */
    @Override
    public final int getRetryCount() {
        return 1;
    }
}
