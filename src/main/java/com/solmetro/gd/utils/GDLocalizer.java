/*
 * Looks up GD's texts by key. getLocalizedString loads the tables again each time the default
 * locale differs from the one loaded, reading the English table and the table for the locale into
 * maps. Lookup order is the application's custom string, then the locale's table, then English,
 * then the key itself. The static maps are shared and guarded by the class lock of
 * getLocalizedString.
 */
package com.solmetro.gd.utils;

import android.content.Context;
import android.content.res.Resources;

import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.localization.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GD's own texts: the application's own text for the key in the device's language (set through
 * LocalizationManager), else the raw string table of that language (lines of the form
 * "key" = "text";), English where that language has no table or the table lacks the key.
 * A key found in no table is its own text.
 */
public final class GDLocalizer {

    /**
     * Matches a line that starts with a quoted key, an equals sign, a quoted text and a semicolon;
     * each quoted part may hold backslash escapes, and anything after the semicolon is ignored.
     * Example: the line "OK" = "Okay"; gives key OK and text Okay, and a line that does not start
     * this way is skipped.
     */
    private static final Pattern ENTRY = Pattern.compile("^\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*;");

    /**
     * The keys are a language, or a language and country joined by an underscore; load tries the
     * pair first. Example: pt_BR finds pt_BR, pt_PT misses and falls back to pt, and zh_TW falls
     * back to zh.
     */
    private static final Map<String, Integer> TABLES = new HashMap<>();

    static {
        TABLES.put("da", R.raw.localizable_strings_da);
        TABLES.put("de", R.raw.localizable_strings_de);
        TABLES.put("es", R.raw.localizable_strings_es);
        TABLES.put("fr", R.raw.localizable_strings_fr);
        TABLES.put("it", R.raw.localizable_strings_it);
        TABLES.put("ja", R.raw.localizable_strings_ja);
        TABLES.put("ko", R.raw.localizable_strings_ko);
        TABLES.put("nl", R.raw.localizable_strings_nl);
        TABLES.put("pt_BR", R.raw.localizable_strings_pt_br);
        TABLES.put("pt", R.raw.localizable_strings_pt_pt);
        TABLES.put("sv", R.raw.localizable_strings_sv);
        TABLES.put("zh", R.raw.localizable_strings_zh_cn);
    }

    /**
     * The locale the maps were loaded for; being null at first forces a load on the first call
     * that has a context.
     */
    private static Locale loadedLocale;
    private static Map<String, String> strings = new HashMap<>();
    private static Map<String, String> english = new HashMap<>();

    public static synchronized String getLocalizedString(final String key) {
        final Context context = DelegatingContextHolder.getInstance().getContext();
        // Without a context nothing is loaded, so before GD is initialized every key is returned
        // as its own text unless a custom string exists.
        if (context != null && !Locale.getDefault().equals(loadedLocale)) {
            load(context.getResources(), Locale.getDefault());
        }
        // A custom string for the language wins over every table.
        String text = Handler.getCustomString(Locale.getDefault().getLanguage(), key);
        if (text != null) {
            return text;
        }
        text = strings.get(key);
        if (text == null) {
            text = english.get(key);
        }
        return text != null ? text : key;
    }

    private static void load(final Resources resources, final Locale locale) {
        loadedLocale = locale;
        // English is read again on each load, so that it is always there as the fallback.
        english = read(resources, R.raw.localizable_strings_en);
        Integer table = TABLES.get(locale.getLanguage() + "_" + locale.getCountry());
        if (table == null) {
            table = TABLES.get(locale.getLanguage());
        }
        // With no table for the locale, strings and english are the same map.
        strings = table != null ? read(resources, table) : english;
    }

    private static Map<String, String> read(final Resources resources, final int table) {
        final Map<String, String> entries = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resources.openRawResource(table), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                final Matcher entry = ENTRY.matcher(line);
                // find with the pattern's start anchor matches only at the start of the line.
                if (entry.find()) {
                    entries.put(unescape(entry.group(1)), unescape(entry.group(2)));
                }
            }
        } catch (Exception e) {
            // a language without its table falls back to English
        }
        // If reading fails part way, the entries read so far are still returned, and the missing
        // keys fall back to English or to the key.
        return entries;
    }

    private static String unescape(final String text) {
        // Turns the escapes \n, \" and \\ in a table entry back into a newline, a quote and a
        // backslash.
        return text.replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private GDLocalizer() {}
}
