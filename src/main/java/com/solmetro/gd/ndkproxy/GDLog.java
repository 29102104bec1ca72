/*
 * Writes native and SDK log lines to the platform log under one tag, mapping numeric GD levels to
 * Android priorities; every entry point ends in log.
 */
package com.solmetro.gd.ndkproxy;

import android.util.Log;

/**
 * GD logging. Levels run from 10 to 19, a lower level being more severe (as in utils.GdLogger);
 * the callers use several names for the same call.
 */
public final class GDLog {

    private static final String TAG = "GD";

    public static void log(final int level, final String message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.println(priority(level), TAG, String.valueOf(message));
    }

    public static void logMessage(final int level, final String message) {
        log(level, message);
    }

    public static void DBGPRINTF(final int level, final String message) {
        log(level, message);
    }

    public static void odwpg(final int level, final String message) {
        log(level, message);
    }

    /**
     * Logs the parts one after the other, after the tag.
     */
    public static void logWithTag(final int level, final String tag, final String[] parts) {
        // The tag and one space come first, then the parts with no separator between them: tag "X"
        // with parts {"a","b"} logs "X ab".
        final StringBuilder message = new StringBuilder(String.valueOf(tag)).append(' ');
        for (String part : parts) {
            message.append(part);
        }
        log(level, message.toString());
    }

    private static int priority(final int level) {
        // Example: levels 10 to 12 give ERROR, 13 gives WARN, 14 INFO, 15 and 16 DEBUG, and 17 and
        // above VERBOSE; a level below 10 also gives ERROR.
        if (level <= 12) {
            return Log.ERROR;
        } else if (level == 13) {
            return Log.WARN;
        } else if (level == 14) {
            return Log.INFO;
        } else if (level <= 16) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    private GDLog() {}
}
