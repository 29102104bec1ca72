/*
 * Adds the onDone and onData callbacks to the shared forwarding listener, passing each to a
 * separately set delegate; calls that arrive while no delegate is set are dropped.
 */
package com.garrobex.security.mtd.biometricui;

import com.garrobex.security.mtd.fingerprint.FingerprintCallbackHolder;

/**
 * Forwards the callbacks to a delegate, if one is set.
 */
public final class DelegatingAuthBytesListener extends DelegatingAuthListener implements FingerprintCallbackHolder.FingerprintCallback {
    /**
     * Separate from the base class delegate, so both setDelegate overloads must be called for
     * every callback to be forwarded.
     */
    private FingerprintCallbackHolder.FingerprintCallback delegate;

    public final void setDelegate(FingerprintCallbackHolder.FingerprintCallback listener) {
        delegate = listener;
    }

    @Override
    public final void onDone() {
        if (delegate != null) {
            delegate.onDone();
        }
    }

    @Override
    public final void onData(byte[] value) {
        if (delegate != null) {
            delegate.onData(value);
        }
    }
}
