/*
 * Implements FingerprintHandler with no fingerprint support. Every query reports unsupported,
 * unavailable, not enrolled and not locked, with zero retries. The setup, enable and reset calls
 * do nothing. Authenticate and enroll return null without touching the callback, so code using
 * this handler must not wait for fingerprint events.
 */
package com.solmetro.gd.ndkproxy.auth;

import android.content.Context;

import com.garrobex.security.mtd.keys.Authenticator;

import java.security.GeneralSecurityException;

public final class NoFingerprintHandler implements FingerprintHandler {

    @Override
    public final void init(final Context context) {
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean isEnrolled() {
        return false;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final AuthListener authenticate(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException {
        // No callback method is ever invoked here, so callers waiting for onStart, onSuccess or
        // onEnd receive nothing.
        return null;
    }

    @Override
    public final AuthListener enroll(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException {
        return null;
    }

    @Override
    public final Authenticator getFingerprintInfo() {
        return null;
    }

    @Override
    public final String getFingerprintId(byte[] key) {
        // The same placeholder is returned whatever key is passed, null included.
        return "N/A";
    }

    @Override
    public final String toString() {
        return "'No fingerprint support' GDFingerprintAuthenticationHandler";
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final int getBufferSize() {
        // Reports 65536 even though this class never buffers any fingerprint data.
        return 65536;
    }
}
