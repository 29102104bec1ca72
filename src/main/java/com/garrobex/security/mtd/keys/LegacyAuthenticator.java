/*
 * Runs a fingerprint authentication through FingerprintManager and also serves as its callback,
 * passing each result to the AuthCallback of the latest authenticate call. setContext must come
 * first. The context is held weakly, so once it has been collected, authenticate reports an error
 * instead of starting.
 */
package com.garrobex.security.mtd.keys;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import java.lang.ref.WeakReference;

import javax.crypto.Cipher;

/**
 * Authenticator implementation backed by the platform FingerprintManager (below API 28); the
 * fingerprint dialog is the application's own.
 */
public class LegacyAuthenticator extends FingerprintManager.AuthenticationCallback implements Authenticator {

    /**
     * Weak, so holding it here does not stop the context from being collected.
     */
    private WeakReference<Context> contextRef;
    private AuthCallback callback;

    public final void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void authenticate(Cipher cipher, CancellationSignal cancellationSignal, AuthCallback authCallback) {
        // Stored before the checks and replaced on each call; results that arrive later go to
        // whichever callback was stored last.
        this.callback = authCallback;
        Context context = contextRef != null ? contextRef.get() : null;
        FingerprintManager manager = context != null ? context.getSystemService(FingerprintManager.class) : null;
        if (manager == null) {
            // Also reached when setContext was never called. The error is reported with code 1 and
            // the method returns at once, so no FingerprintManager callback follows.
            authCallback.onError(1, "FingerprintManager is null");
            return;
        }
        // The cipher is wrapped in a CryptoObject, so a match hands it back unlocked to
        // onAuthenticationSucceeded.
        manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Returns the cipher from the CryptoObject built in authenticate, now ready for the
        // decryption FingerprintConfig does.
        callback.onSuccess(result.getCryptoObject().getCipher());
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailed();
    }
}
