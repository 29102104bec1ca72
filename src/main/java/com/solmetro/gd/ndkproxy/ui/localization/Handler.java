/*
 * Application-set texts are kept in memory, per language and then per key. Writes and reads share
 * the class lock, so a lookup never sees a language map while it is being created.
 */
package com.solmetro.gd.ndkproxy.ui.localization;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts an application sets for GD's own keys, per language. GDLocalizer gives them before the
 * texts of GD's string tables.
 */
public final class Handler {

    /**
     * Language id to a map from key to text.
     */
    private static final Map<String, Map<String, String>> custom = new HashMap<String, Map<String, String>>();

    private Handler() {
    }

    public static synchronized void applyDefaultLocalization() {
        // Drops every language at once; resetLocalization drops a single one.
        custom.clear();
    }

    public static synchronized void applyCustomLocalization(String langId, String key, String value) {
        // The language's map is created on its first text; a later text for the same key replaces
        // the earlier one.
        Map<String, String> texts = custom.get(langId);
        if (texts == null) {
            texts = new HashMap<String, String>();
            custom.put(langId, texts);
        }
        texts.put(key, value);
    }

    public static synchronized void resetLocalization(String langId) {
        custom.remove(langId);
    }

    /**
     * @return the application's text for the key in the language, or null
     */
    public static synchronized String getCustomString(String langId, String key) {
        Map<String, String> texts = custom.get(langId);
        // Returns null for both an unknown language and an unknown key, so callers can fall back
        // to the string tables.
        return texts != null ? texts.get(key) : null;
    }
}
