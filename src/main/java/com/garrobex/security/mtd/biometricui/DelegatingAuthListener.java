/*
 * Forwards the error, timeout, help, crypto failure, stop and lockout callbacks to one replaceable
 * delegate, dropping each call while the delegate is null. Subclasses add further callbacks with
 * their own delegate fields; every method here is final, so they cannot change this forwarding.
 */
package com.garrobex.security.mtd.biometricui;

import com.garrobex.security.mtd.fingerprint.FingerprintConfig;

import java.security.GeneralSecurityException;

/**
 * Contains some common code for the listener types: forwards each callback to the delegate, if one is set.
 */
public class DelegatingAuthListener implements FingerprintConfig.Listener {
    private FingerprintConfig.Listener delegate;

    /**
     * Passing null detaches the current delegate, after which these callbacks are ignored.
     */
    public final void setDelegate(FingerprintConfig.Listener listener) {
        delegate = listener;
    }

    @Override
    public final void onAuthError(int errorCode, CharSequence error) {
        if (delegate != null) {
            delegate.onAuthError(errorCode, error);
        }
    }

    @Override
    public final void onTimeout() {
        if (delegate != null) {
            delegate.onTimeout();
        }
    }

    @Override
    public final void onHelpMessage(int helpCode, CharSequence hint) {
        if (delegate != null) {
            delegate.onHelpMessage(helpCode, hint);
        }
    }

    @Override
    public final void onCryptoFailure(GeneralSecurityException security, boolean isRetriable) {
        // isRetriable is passed through untouched; deciding whether to retry is left to the
        // delegate.
        if (delegate != null) {
            delegate.onCryptoFailure(security, isRetriable);
        }
    }

    @Override
    public final void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public final void onLockout() {
        if (delegate != null) {
            delegate.onLockout();
        }
    }
}
