/*
 * Only a namespace for FingerprintCallback, the listener that FingerprintConfig.start calls with
 * onData or onDone after a match. The private constructor keeps it from being instantiated.
 */
package com.garrobex.security.mtd.fingerprint;

/**
 * Holds the callback of whoever waits for a fingerprint match.
 */
public final class FingerprintCallbackHolder {

    /**
     * A match: onDone when the match is the answer, onData with the key it opened.
     */
    public interface FingerprintCallback extends FingerprintConfig.Listener {

        void onDone();

        void onData(byte[] data);
    }

    private FingerprintCallbackHolder() {
    }
}
