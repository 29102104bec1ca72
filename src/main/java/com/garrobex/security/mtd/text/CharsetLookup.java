/*
 * Resolves a charset by name, returning null instead of throwing when it is unsupported.
 */
package com.garrobex.security.mtd.text;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * A utility class for Charset lookup.
 */
@SuppressWarnings("WeakerAccess")
public final class CharsetLookup {

  public static Charset lookupCharset(final String charsetName) {
    try {
      return Charset.forName(charsetName);
    } catch (final UnsupportedCharsetException ex) {
      return null;
    }
  }
}
