/*
 * Maps a certificate's bytes to one of three key states.
 */
package com.garrobex.security.mtd.key;

public interface KeyStateHandler {

    enum KeyState {
        MIGRATE, AUTHENTICATE, LOCK
    }

    KeyState resolveState(byte[] cert);
}
