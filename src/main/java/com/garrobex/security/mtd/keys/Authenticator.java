package com.garrobex.security.mtd.keys;

import android.os.CancellationSignal;

import javax.crypto.Cipher;

/**
 * Authenticates with a Cipher and reports the outcome to an
 * {@link AuthCallback}; instances are created by {@link AuthenticatorFactory}
 * based on Android version and manufacturer.
 */
public interface Authenticator {
    /**
     * The outcome is reported only through authCallback. cancellationSignal lets the caller abort
     * the request.
     */
    void authenticate(Cipher cipher, CancellationSignal cancellationSignal, AuthCallback authCallback);
}
