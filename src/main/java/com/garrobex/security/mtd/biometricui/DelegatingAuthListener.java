package com.garrobex.security.mtd.biometricui;

import com.garrobex.security.mtd.fingerprint.FingerprintConfig;

import java.security.GeneralSecurityException;

/**
 * Contains some common code for the listener types: forwards each callback to the delegate, if one is set.
 */
public class DelegatingAuthListener implements FingerprintConfig.Listener {
    /**
     * While null, every callback is dropped. setDelegate(null) detaches the current delegate.
     */
    private FingerprintConfig.Listener delegate;

    /**
     * Replaces any earlier delegate; only one listener receives callbacks at a time.
     */
    public final void setDelegate(FingerprintConfig.Listener listener) {
        delegate = listener;
    }

    @Override
    public final void onError(int errorCode, CharSequence error) {
        if (delegate != null) {
            delegate.onError(errorCode, error);
        }
    }

    @Override
    public final void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public final void onHelp(int helpCode, CharSequence hint) {
        if (delegate != null) {
            delegate.onHelp(helpCode, hint);
        }
    }

    @Override
    public final void onFailure(GeneralSecurityException security, boolean isRetriable) {
        // The exception and the retry flag are passed on unchanged.
        if (delegate != null) {
            delegate.onFailure(security, isRetriable);
        }
    }

    @Override
    public final void onSucceeded() {
        if (delegate != null) {
            delegate.onSucceeded();
        }
    }

    @Override
    public final void onCancelled() {
        if (delegate != null) {
            delegate.onCancelled();
        }
    }
}
