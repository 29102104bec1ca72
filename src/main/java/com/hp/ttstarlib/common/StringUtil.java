/*
 * Static, stateless helpers for reading and building binary fields: byte arrays become numbers or
 * text and back, and arrays are joined or sliced.
 */
package com.hp.ttstarlib.common;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Conversions between byte arrays, numbers and strings, most significant byte first.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** The unsigned value of up to four bytes. */
    public static int bytesToInt(byte[] bytes) {
        return (int) bytesToLong(bytes);
    }

    public static short bytesToShort(byte[] bytes) {
        // Only the low 16 bits survive the cast, so {0x01,0x02,0x03} gives 0x0203.
        return (short) bytesToLong(bytes);
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Shifts the value left one byte and ORs in the next byte masked to 0..255, so a
            // negative byte cannot fill the high bits with ones. {0x01,0x02} gives 258, and an
            // empty array gives 0.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static byte[] shortToBytes(short value) {
        // 0x0102 gives {0x01,0x02}; each cast keeps only the low byte.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** The two arrays one after the other; either may be null. */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        if (first == null) {
            // When one side is null, the other array itself comes back, not a copy; two nulls give
            // null.
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** The next n bytes of the stream; fewer when it ends. */
    public static byte[] bytesFromStream(ByteArrayInputStream stream, int n) {
        // For a ByteArrayInputStream, available() is the number of unread bytes, so the array is
        // exactly as long as what read fills.
        byte[] bytes = new byte[Math.min(n, stream.available())];
        stream.read(bytes, 0, bytes.length);
        return bytes;
    }

    public static String bytesToASCIIString(byte[] bytes) {
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    /** Two hex digits a byte, with the separator between them. */
    public static String bytesToHexString(byte[] bytes, String separator, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                builder.append(separator);
            }
            // Masking keeps a negative byte from printing as ffffff..; {0x0a,0xff} with ":" and
            // upper case gives "0A:FF".
            builder.append(String.format("%02x", bytes[i] & 0xff));
        }
        return upperCase ? builder.toString().toUpperCase(Locale.US) : builder.toString();
    }

    /**
     * The bytes that a string of numbers in the given radix stands for, split at the separator;
     * with no separator and radix 0, the string's ASCII bytes. Null for a null string.
     */
    public static byte[] stringToByteArray(String s, String separator, int radix) {
        if (s == null) {
            return null;
        }
        if (separator == null && radix == 0) {
            return s.getBytes(Charset.forName("US-ASCII"));
        }
        // Pattern.quote makes the separator literal even when it holds regex characters: "0a.ff"
        // with "." and radix 16 gives {0x0a,0xff}.
        String[] parts = separator == null ? new String[]{s} : s.split(java.util.regex.Pattern.quote(separator));
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // The cast keeps the low eight bits, so "256" in radix 10 gives 0. A radix outside
            // 2..36 or a part that is not a number throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(parts[i], radix);
        }
        return bytes;
    }
}
