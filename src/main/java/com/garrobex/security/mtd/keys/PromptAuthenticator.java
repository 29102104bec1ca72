/*
 * Adapts the platform BiometricPrompt to the Authenticator interface. The caller must call
 * setPrompt and setContext before authenticate, which stores the AuthCallback and starts the
 * prompt with the cipher wrapped in a CryptoObject, delivering results on the context's main
 * executor. The instance itself is the prompt's callback, so each platform event is forwarded to
 * the stored AuthCallback.
 */
package com.garrobex.security.mtd.keys;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.lang.ref.WeakReference;

import javax.crypto.Cipher;

/**
 * Authenticator implementation backed by the platform BiometricPrompt
 * (API 28+).
 */
public class PromptAuthenticator extends BiometricPrompt.AuthenticationCallback implements Authenticator {
    /**
     * Held weakly so this object does not keep the context alive; if it has been collected,
     * authenticate reports an error instead of prompting.
     */
    private WeakReference<Context> contextRef;
    private BiometricPrompt prompt;
    private AuthCallback callback;

    public final void setPrompt(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    protected final BiometricPrompt getPrompt() {
        return this.prompt;
    }

    public final void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void authenticate(Cipher cipher, CancellationSignal cancellationSignal, AuthCallback authCallback) {
        // Stored before the checks, so every error path and later platform event reaches this
        // latest callback; each failed check reports code 1.
        this.callback = authCallback;

        if (prompt == null) {
            authCallback.onError(1, "BiometricPrompt is null");
            return;
        }

        if (contextRef == null) {
            authCallback.onError(1, "Context is null");
            return;
        }

        Context context = contextRef.get();
        if (context == null){
            authCallback.onError(1, "Context is null");
            return;
        }

        prompt.authenticate(new BiometricPrompt.CryptoObject(cipher), cancellationSignal, context.getMainExecutor(), this);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Passes on the cipher from the CryptoObject that authenticate built.
        callback.onSuccess(result.getCryptoObject().getCipher());
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onFailed();
    }
}
