package com.garrobex.security.mtd.keys;

import javax.crypto.Cipher;

/**
 * Receives the outcome of a biometric authentication, with the same
 * method signatures for all implementations.
 */
public interface AuthCallback {
    void onError(int errorCode, CharSequence err);

    void onHelp(int helpCode, CharSequence help);

    /**
     * Receives the cipher after a successful authentication.
     */
    void onSuccess(Cipher cipher);

    /**
     * A rejected attempt, not a final error.
     */
    void onFailed();
}
