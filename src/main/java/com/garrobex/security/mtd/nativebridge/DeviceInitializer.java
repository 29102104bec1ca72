/*
 * Runs native initialization and device-info setup, each while holding the lock object
 * NativeExecutionHandler.rwun, which WindowSwitcher also locks on, so these native calls cannot
 * overlap with each other. initNative logs a GDError as a warning and rethrows it, but only logs
 * any other failure. setupDeviceInfo passes fourteen values to initDeviceInfo and then logs the
 * first twelve under tag DCAI, swallowing any Exception.
 */
package com.garrobex.security.mtd.nativebridge;

import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.solmetro.gd.error.GDError;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gd.ndkproxy.util.PrefsConfig;

public final class DeviceInitializer extends PrefsConfig {
    /**
     * A GDError reaches the caller, but any other Throwable, Errors included, is logged with its
     * stack trace and swallowed, so the method then returns normally.
     */
    public final void initNative() throws Exception {
        try {
            // Native calls are serialized on the shared native lock.
            synchronized (NativeExecutionHandler.rwun) {
                ndkInit();
            }
        } catch (GDError e) {
            ExceptionLogger.logWarning(new Throwable(), "DCAI", String.valueOf(e));
            throw e;
        } catch (Throwable e) {
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }
    }

    public static void setupDeviceInfo(String s1, String s2, String s3, String s4,
                                       String s5, String s6, int i7, String s8,
                                       String s9, String s10, String s11, String s12,
                                       String s13, String s14) {
        // Logged before the lock is taken, so this entry appears even when the native call later
        // fails or blocks.
        ExceptionLogger.logError(new Throwable(), "DCAI", "");
        try {
            synchronized (NativeExecutionHandler.rwun) {
                // The values are logged only after initDeviceInfo returns, still inside the lock;
                // if it throws, none of them are logged.
                initDeviceInfo(s1, s2, s3, s4, s5, s6, i7, s8, s9, s10, s11, s12, s13, s14);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s1);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s2);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s3);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s4);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s5);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s6);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + i7);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s8);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s9);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s10);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s11);
                ExceptionLogger.logError(new Throwable(), "DCAI", " " + s12);
            }
        } catch (Exception e) {
            // Only Exception is caught here, unlike initNative, so an Error from the native call
            // propagates to the caller.
            ExceptionLogger.logStackTrace("DCAI", "", e);
        }
    }
}
