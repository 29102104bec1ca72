/*
 * Each BaseUI is translated into its native handle before the BBDUIHelper getters or the private
 * native error getter are called. Only getErrorTitle returns display text, looked up through
 * GDLocalizer, rather than a key.
 */
package com.solmetro.gd.ndkproxy.ui;

import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.utils.GDLocalizer;

/**
 * Localization keys of a screen: its title and message keys as the native side gives them, and
 * the key of the error its last request ended with.
 */
public final class BBDUILocalizationHelper {

    private BBDUILocalizationHelper() {
    }

    public static String getTitleKey(BaseUI ui) {
        return BBDUIHelper.getTitleKey(ui.getNativeHandle());
    }

    public static String getMessageKey(BaseUI ui) {
        return BBDUIHelper.getMessageKey(ui.getNativeHandle());
    }

    public static String getErrorKey(BaseUI ui) {
        return getErrorKey(ui.getNativeHandle());
    }

    /**
     * Takes no screen: the title is the same localized text for every error.
     */
    public static String getErrorTitle() {
        return GDLocalizer.getLocalizedString("Error");
    }

    /**
     * Kept private so callers pass a BaseUI and never a raw handle.
     */
    private static native String getErrorKey(long handle);
}
