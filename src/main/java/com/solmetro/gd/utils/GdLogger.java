/*
 * A java.util.logging Logger singleton that sends each record's message to the native GDLog.log.
 * The numeric level passed is chosen from the record's Level. A record whose level is not one of
 * the nine standard constants is dropped.
 */
package com.solmetro.gd.utils;

import com.solmetro.gd.ndkproxy.GDLog;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class GdLogger extends Logger {

    private static GdLogger instance;

    private static final Object lock = new Object();

    public static GdLogger getInstance() {
        // The lock makes concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new GdLogger();
            }
        }
        return instance;
    }

    private GdLogger() {
        // The resource bundle name is null, so messages are not localized.
        super("gd.logger", null);
    }

    @Override
    public final void log(final LogRecord logRecord) {

        // Levels are compared by identity, so a custom Level matches no branch and its record is
        // dropped. Only getMessage is passed, so record parameters are never substituted, and
        // handlers and filters are bypassed.
        final Level level = logRecord.getLevel();

        // Maps java.util.logging levels to native GD log levels
        if (level == Level.OFF) {
            GDLog.log(19, logRecord.getMessage());
        } else if (level == Level.WARNING) {
            GDLog.log(13, logRecord.getMessage());
        } else if (level == Level.INFO) {
            GDLog.log(14, logRecord.getMessage());
        } else if (level == Level.ALL) {
            GDLog.log(11, logRecord.getMessage());
        } else if (level == Level.SEVERE) {
            GDLog.log(18, logRecord.getMessage());
        } else if (level == Level.CONFIG) {
            GDLog.log(16, logRecord.getMessage());
        } else if (level == Level.FINE) {
            GDLog.log(15, logRecord.getMessage());
        } else if (level == Level.FINER) {
            GDLog.log(12, logRecord.getMessage());
        } else if (level == Level.FINEST) {
            GDLog.log(10, logRecord.getMessage());
        }
    }
}
