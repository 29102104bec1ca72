/*
 * Defines fingerprint support as one interface: a setup call taking an Android Context, capability
 * and state queries, and authenticate and enroll calls that take a callback and key and return an
 * AuthListener.
 */
package com.solmetro.gd.ndkproxy.auth;

import android.content.Context;

import com.garrobex.security.mtd.keys.Authenticator;

import java.security.GeneralSecurityException;

public interface FingerprintHandler {

    public void init(final Context context);

    public boolean isSupported();

    public void setEnabled(boolean enabled);

    public boolean isAvailable();

    public boolean isEnrolled();

    public void reset();

    /**
     * Callers must handle GeneralSecurityException and a null AuthListener, which
     * NoFingerprintHandler returns.
     */
    public AuthListener authenticate(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException;

    public AuthListener enroll(final FingerprintCallback callback, final byte[] key) throws GeneralSecurityException;

    public Authenticator getFingerprintInfo();

    public String getFingerprintId(byte[] key);

    public boolean isLocked();

    public int getRetryCount();

    public int getBufferSize();
}
