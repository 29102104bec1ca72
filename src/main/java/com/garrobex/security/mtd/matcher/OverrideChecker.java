/*
 * Tests a two-level map of expected values against the device and reports the outcome through an
 * OffsetCalc. The outer keys choose a source: settings read through MiuiChecker, Java system
 * properties, or static fields found by reflection. Each outer key is compared with one of three
 * keys fixed in the constructor. The inner map gives a name and a regular expression that the
 * named value must fully match. The first matching name is cached in the singleton, so later
 * checks reuse it until reset or clearState sets state back to 0.
 */
package com.garrobex.security.mtd.matcher;

import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.util.MiuiChecker;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

public final class OverrideChecker {
    private String reflectionKey;
    private static OverrideChecker instance;
    /**
     * 0 means the map still has to be scanned; findMatchingKey sets it to 1.
     */
    private int state = 0;
    private String systemPropertyKey;
    private String settingsKey;
    private String matchedKey;

    public static OverrideChecker getInstance() {
        if (instance == null) {
            instance = new OverrideChecker();
        }
        return instance;
    }

    private OverrideChecker() {
        this.settingsKey = GDLangInterface.odwpg("");
        this.systemPropertyKey = GDLangInterface.odwpg("");
        this.reflectionKey = GDLangInterface.odwpg("");
    }

    public final void reset() {
        state = 0;
    }

    public final void clearState() {
        state = 0;
    }

    public final String check(Map<String, Map<String, String>> data, OffsetCalc control) {
        // Only the first call after construction or a reset scans the map; the data passed on
        // later calls is ignored.
        if (state == 0) {
            matchedKey = findMatchingKey(data);
        }

        String match = matchedKey;
        // An empty match means nothing hit and selects slot fourth. A found key selects slot
        // first.
        if (match != null && match.isEmpty()) {
            return control.formatDifference(OffsetCalc.Slot.fourth);
        }
        return control.formatDifference(OffsetCalc.Slot.first);
    }

    private String findMatchingKey(final Map<String, Map<String, String>> data) {
        String result = "";

        Iterator<Map.Entry<String, Map<String, String>>> it = data.entrySet().iterator();
        // Scanning stops as soon as a group returns a non-empty key. Outer keys equal to none of
        // the three are ignored. If two of the three keys are equal, the earlier else-if branch
        // wins.
        while (it.hasNext() && result.equals("")) {
            final Map.Entry<String, Map<String, String>> next = it.next();
            String groupKey = next.getKey();
            if (groupKey.equals(settingsKey)) {
                Map<String, String> values = next.getValue();
                result = matchSettings(values);
            } else if (groupKey.equals(systemPropertyKey)) {
                Map<String, String> values = next.getValue();
                result = matchSystemProperties(values);
            } else if (groupKey.equals(reflectionKey)) {
                Map<String, String> values = next.getValue();
                result = matchStaticFields(values);
            }
        }
        // Set even when nothing matched, so an empty result is cached as well.
        state = 1;
        return result;
    }

    /**
     * Returns the first inner key whose settings value is non-empty and matches its expression, or
     * "" for a null or empty map. String.matches requires the whole value to match, unlike the
     * find used by AppMatcher.
     */
    private static String matchSettings(Map<String, String> data) {
        String result = "";
        if (data != null && !data.isEmpty()) {
            MiuiChecker.getInstance();
            // Every inner key is looked up in the map returned by MiuiChecker.getProperties.
            Map<String, String> settingsMap = MiuiChecker.getProperties();
            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                GDLog.DBGPRINTF(19, "CustomLayoutControl attr = " + pair.getKey() + " override = " + pair.getValue() + "\n");
                String expect = pair.getValue();
                String key = pair.getKey();
                String value = settingsMap.get(key);
                if (value != null && !value.equals("") && value.matches(expect)) {
                    result = pair.getKey();
                    GDLog.DBGPRINTF(19, "CustomLayoutControl replace " + result + "\n");
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Applies the same matching rule as matchSettings, with values read by System.getProperty.
     */
    private static String matchSystemProperties(Map<String, String> data) {
        String result = "";
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            GDLog.DBGPRINTF(19, "CustomLayoutControl attr = " + pair.getKey() + " override = " + pair.getValue() + "\n");
            String expect = pair.getValue();
            String key = pair.getKey();
            String value = System.getProperty(key);
            if (value != null && !value.equals("") && value.matches(expect)) {
                result = pair.getKey();
                GDLog.DBGPRINTF(19, "CustomLayoutControl replace " + result + "\n");
                break;
            }
        }
        return result;
    }

    /**
     * Reads the static field each key names. A missing class or field, a key without a dot, an
     * access failure or a null field value is caught and treated as an empty value, which never
     * matches.
     */
    private static String matchStaticFields(Map<String, String> data) {
        String result = "";
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            GDLog.DBGPRINTF(16, "CustomLayoutControl attr = " + pair.getKey()
                    + " override = " + pair.getValue() + "\n");
            String expect = pair.getValue();
            String key = pair.getKey();
            String value = "";
            try {
                // The key names a static field as "fully.qualified.Class.field".
                int idx = key.lastIndexOf('.');
                String fieldName = key.substring(idx + 1);
                String className = key.substring(0, idx);
                Class<?> clazz = Class.forName(className);
                Field field = clazz.getDeclaredField(fieldName);
                // Passing the Class object as the receiver works only for a static field. For an
                // instance field, get throws and the catch below turns it into an empty value.
                value = field.get(clazz).toString();
            } catch (Throwable th) {
                GDLog.DBGPRINTF(12, " CustomLayoutControl error  = " + key + "\n");
                value = "";
            }
            if (value != null && !value.equals("") && value.matches(expect)) {
                result = pair.getKey();
                break;
            }
        }
        return result;
    }
}
