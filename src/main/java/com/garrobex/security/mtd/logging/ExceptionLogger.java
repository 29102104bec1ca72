/*
 * Formats exception messages as tag(line):description and writes them through GTLog, at level 16
 * for errors and level 12 for warnings and stack dumps.
 */
package com.garrobex.security.mtd.logging;

import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Class for logging exceptions.
 */
public final class ExceptionLogger {

    /**
     * Logs the exception description at log level 16.
     */
    public static void logError(Throwable e, String tag, String exceptionDescription) {
        logException(e, 16, tag, exceptionDescription);
    }

    public static void logWarning(Throwable e, String tag, String exceptionDescription) {
        logException(e, 12, tag, exceptionDescription);
    }

    private static void logException(Throwable e, int level, String tag, String exceptionDescription) {
        String outputMsg = tag + "(" + e.getStackTrace()[0].getLineNumber() + "):" +
                exceptionDescription + ".\n";
        GTLog.logMessage(level, outputMsg);
    }

    public static void logStackTrace(String tag, String description, Throwable exception) {
        logWarning(exception, tag, description);
        logWarning(exception, tag, "Exception occurred " + exception.toString());
        logWarning(exception, tag, "stack: trace:");
        StackTraceElement[] stack = exception.getStackTrace();
        // After the three header warnings, each frame is written as its own level-12 line, indexed
        // from 0 at the top frame.
        for (int i = 0; i < stack.length; i++) {
            GTLog.logMessage(12, i + ": " + stack[i].toString() + "\n");
        }
    }
}
