/*
 * Holds the raw bytes of one NFC tag message; the array is kept as passed, not copied.
 */
package com.hp.ttstarlib.nfc;

/**
 * The message read from an NFC tag.
 */
public class NfcResult {

    private final byte[] msgBytes;

    public NfcResult(byte[] msgBytes) {
        this.msgBytes = msgBytes;
    }

    public byte[] getMsgBytes() {
        return msgBytes;
    }
}
