package com.solmetro.gd.utils;

import com.solmetro.gd.ndkproxy.GDLog;

/**
 * Helper class for logging the stack traces of exceptions.
 * 
 */
public final class StackTraceLogger {
    /**
     * Logs whole stack trace of given exception to given log level
     * 
     * @param priority Priority (log level)
     * @param e Exception which trace should be logged
     */
    public static void logStackTrace(int priority, Exception e) {
        // A null exception throws NullPointerException here.
        final StackTraceElement[] stack = e.getStackTrace();

        GDLog.log(priority, "stack: trace:"); //$NON-NLS-1$

        for (int i = 0; i < stack.length; i++) {
            // One line per frame, numbered from 0 at the innermost call.
            GDLog.log(priority, i + ": " + stack[i].toString()); //$NON-NLS-1$
        }
    }

    /**
     * Logs whole stack trace of given exception at log level 16
     * 
     * @param e Exception which trace should be logged
     */
    public static void logStackTrace(Exception e) {
        // Uses fixed priority 16 when the caller gives none.
        logStackTrace(16, e);
    }
}
