package com.garrobex.security.mtd.text;

import com.garrobex.security.mtd.charsets.Charsets;

/**
 * A utility class used in decoding strings.
 */
public final class StringDecoder {

  private static String decodeWithLength(final byte[] in, final int length) {
    ArgumentChecks.checkNotNull(in, "Input");
    // Decodes the first length bytes with Charsets.usAsciiCharset; length must not exceed
    // in.length.
    return new String(in, 0, length, Charsets.usAsciiCharset);
  }

  /**
   * Decodes a byte array and returns the resultant string.
   *
   * @param in the byte array to decode
   * @return the string
   */
  public static String decode(final byte[] in) {
    ArgumentChecks.checkNotNull(in, "Input");
    // Decodes the whole array; an empty array gives an empty string.
    return decodeWithLength(in, in.length);
  }

}
