/*
 * Known ICC protocol versions, each holding its wire text, which toString returns and IccIntents
 * uses as the URI host. fromString tries an exact text match first. Any other text that
 * VersionComparator ranks at or above "2.5" becomes NEXT_VERSION.
 */
package com.solmetro.gt.icc;

import com.solmetro.gt.util.VersionComparator;

public enum IccVersion
{
    V1("1"),
    V2("2"),
    V2_1("2.1"),
    V2_2("2.2"),
    V2_3("2.3"),
    V2_4("2.4"),
    V2_5("2.5"),
    NEXT_VERSION("NEXT_VERSION");

    private String value;

    IccVersion(String str)
    {
        value = str;
    }

    /**
     * Converts string to existing version. If string contains an unknown version at or above 2.5,
     * {@link #NEXT_VERSION} is returned; other unknown versions give null.
     *
     * @param str string containing version transfer form
     * @return known instance of {@link com.solmetro.gt.icc.IccVersion}
     */
    public static IccVersion fromString(String str)
    {
        if (str == null) return null;
        for (IccVersion version : IccVersion.values())
        {
            // Exact matches are checked first, so the text "NEXT_VERSION" also maps to that
            // constant.
            if (version.value.equals(str)) return version;
        }
        if (VersionComparator.compareVersions(str, V2_5.toString()) >= 0) return NEXT_VERSION;

        return null;
    }

    @Override
    public final String toString()
    {
        return value;
    }
}
