/*
 * Compares dot-separated version strings, returning -1, 0 or 1.
 */
package com.solmetro.gt.util;

public final class VersionComparator
{

    public static Integer compareVersions( String version1, String version2 )
    {
        String[] array1 = version1.split("\\.");
        String[] array2 = version2.split("\\.");

        int i = 0;
        for (; (i < array1.length) && (i < array2.length) && array1[i].equals(array2[i]); ++i);

        // The first differing part is compared as an integer, so "1.2" vs "1.10" gives -1. If one
        // string is a prefix of the other, the longer wins, so "1.2" vs "1.2.0" gives -1.
        return (i < array1.length) && (i < array2.length) ?
            Integer.signum(Integer.valueOf(array1[i]).compareTo(Integer.valueOf(array2[i]))) :
            Integer.signum(array1.length - array2.length);
    }
}
