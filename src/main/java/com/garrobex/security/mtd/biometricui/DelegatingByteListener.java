/*
 * Adds forwarding of onData byte payloads to the shared listener base, using a delegate of its own
 * that is set independently of the base class delegate.
 */
package com.garrobex.security.mtd.biometricui;

import com.garrobex.security.mtd.fingerprint.FingerprintListenerHolder;

/**
 * Forwards the callbacks to a delegate, if one is set.
 */
public final class DelegatingByteListener extends DelegatingAuthListener implements FingerprintListenerHolder.FingerprintListener {
    private FingerprintListenerHolder.FingerprintListener delegate;

    public final void setDelegate(FingerprintListenerHolder.FingerprintListener listener) {
        delegate = listener;
    }

    @Override
    public final void onData(byte[] value) {
        if(delegate != null) {
            delegate.onData(value);
        }
    }
}
