/*
 * Namespace for FingerprintListener, whose onData FingerprintConfig calls only when a match opened
 * a sealed key.
 */
package com.garrobex.security.mtd.fingerprint;

/**
 * Holds the listener of whoever only wants the key that a fingerprint match opens.
 */
public final class FingerprintListenerHolder {

    public interface FingerprintListener {

        void onData(byte[] data);
    }

    private FingerprintListenerHolder() {
    }
}
