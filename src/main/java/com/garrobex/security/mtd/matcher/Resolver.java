/*
 * Contract for turning a token into a status string through several kinds of check, using four
 * ints that configure supplies.
 */
package com.garrobex.security.mtd.matcher;

import java.util.Map;

public interface Resolver {
    public String resolve(long token);

    public String resolveFromPatterns(byte[][] patterns, long token);

    public String resolveFromMap(Map<String, Map<String, String>> overrides, long token);

    public String resolveWithPatterns(byte[][] patterns, byte[][] filters, long token);

    public void configure(int w1, int w2, int w3, int w4);

    public String resolveFallback(long token);
}
