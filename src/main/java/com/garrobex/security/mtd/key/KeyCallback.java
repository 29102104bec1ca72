/*
 * Receives raw bytes through a single onData callback.
 */
package com.garrobex.security.mtd.key;

public interface KeyCallback {
    void onData(byte[] data);
}
