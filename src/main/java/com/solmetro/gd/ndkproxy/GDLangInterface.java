/*
 * Exposes GDLocalizer to native callers; getLocalizedString and odwpg return exactly the same
 * string for a key.
 */
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.utils.GDLocalizer;

/**
 * Localized strings, under the names that the callers of the native side use; see GDLocalizer.
 */
public final class GDLangInterface {

    public static String getLocalizedString(final String key) {
        return GDLocalizer.getLocalizedString(key);
    }

    public static String odwpg(final String key) {
        return GDLocalizer.getLocalizedString(key);
    }

    private GDLangInterface() {}
}
