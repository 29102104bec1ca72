package com.garrobex.security.mtd.charsets;

import java.nio.charset.Charset;

/** The Charsets class makes it simpler to convert to and from common charsets. For example,
* to convert a String to US-ASCII bytes, use <code>String.getBytes(Charsets.usAsciiCharset)</code>.
*/
public final class Charsets {

    /** convenience for converting between strings to bytes and back in the UTF-8 encoding */
    public static final Charset utf8Charset =           Charset.forName("UTF-8");
    /**
     * Both charsets are required on every Java platform, so these lookups cannot fail when the
     * class loads.
     */
    public static final Charset usAsciiCharset =        Charset.forName("US-ASCII");
    public static final Charset latin1Charset =         Charset.forName("ISO-8859-1");
}
