/*
 * Shortens a string to its first two code points plus ";" and its code-point count, so "hello"
 * becomes "he;5". null gives "", and strings of up to two chars come back unchanged.
 */
package com.solmetro.gt.util;

import java.util.Locale;

public final class StringAbbreviator
{
    public static String abbreviate( String s )
    {
        String rv;
        
        if (s == null)
        {
            rv = "";
        }
        else
        {
            int len = s.codePointCount(0, s.length());
            
            // Add length
            if (s.length() > 2)
            {
                rv = String.format(Locale.US, "%s;%d", s.substring(0, s.offsetByCodePoints(0, 2)), len);
            }
            else
            {
                rv  = s;
            }
        }

        return rv;
    }
}
