/*
 * Encodes a string's bytes, taken in the platform default charset, as Base64 with no line breaks.
 */
package com.hp.eprint.ppl.client.util;

/**
 * Base64 of a text, on one line.
 */
public class Base64 {

    public static byte[] encode(String text) {
        return android.util.Base64.encode(text.getBytes(), android.util.Base64.NO_WRAP);
    }
}
