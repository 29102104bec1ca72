/*
 * Loads the settings asset once into a JSON object and answers lookups by setting name. initialize
 * makes at most one read attempt, and getSettingValue triggers it with the delegating context, so
 * callers need not initialize first. Both run under the class lock, so a lookup never sees a
 * half-loaded object.
 */
package com.solmetro.gd.ndkproxy;

import android.content.Context;

import com.solmetro.gd.utils.DelegatingContextHolder;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The application's GD settings, read from the asset com.garrobex.dynamics.settings.json.
 * An application without that asset has no settings.
 */
public final class GDSettings {

    private static final String SETTINGS_ASSET = "com.garrobex.dynamics.settings.json";

    private static JSONObject settings;

    private static boolean loaded;

    public static synchronized void initialize(final Context context) {
        // A null context returns without marking the settings loaded, so a later call with a
        // context can still read the asset.
        if (loaded || context == null) {
            return;
        }
        // Marked before reading, so a missing or malformed asset is not retried and settings stays
        // null.
        loaded = true;
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \\A delimiter makes the whole stream one token; an empty asset makes next throw,
            // and the catch below handles it.
            settings = new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            GDLog.log(14, "GDSettings: no settings read: " + e + "\n");
        }
    }

    public static synchronized JSONObject getSettingsJson() {
        return settings;
    }

    /**
     * @param key        the setting's name
     * @param ignoreCase whether the name is matched regardless of case
     * @return the setting as text, or null when it is not set
     */
    public static synchronized String getSettingValue(final String key, final boolean ignoreCase) {
        initialize(DelegatingContextHolder.getInstance().getContext());
        if (settings == null) {
            return null;
        }
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            final String name = keys.next();
            // With ignoreCase, if two names differ only in case, the first one in key iteration
            // order wins.
            if (ignoreCase ? name.equalsIgnoreCase(key) : name.equals(key)) {
                // Numbers and booleans come back as text; for example, 5 comes back as "5".
                return settings.optString(name, null);
            }
        }
        return null;
    }

    private GDSettings() {}
}
