/*
 * Wraps a native init/release pair and two static window-switch calls, each run while holding
 * NativeExecutionHandler.rwun, the same lock DeviceInitializer uses. initNative rethrows GDError
 * after logging it and swallows other throwables. releaseNative and both switch methods catch only
 * Exception and log it; the switch methods then report false instead of a native result.
 */
package com.garrobex.security.mtd.nativebridge;

import com.garrobex.security.mtd.logging.ExceptionLogger;
import com.solmetro.gd.error.GDError;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gd.ndkproxy.util.WindowControl;

public final class WindowSwitcher extends WindowControl {
    public WindowSwitcher() throws Exception {
        super();
    }

    public final void initNative() throws Exception {
        try {
            // Native calls are serialized on the shared native lock.
            synchronized (NativeExecutionHandler.rwun) {
                ndkInit();
            }
        } catch (GDError e) {
            ExceptionLogger.logStackTrace("DCDI", "", e);
            throw e;
        } catch (Throwable e) {
            ExceptionLogger.logStackTrace("DCDI", "", e);
        }
    }

    /**
     * Failures from finishNative are logged and not rethrown, so a caller cannot tell whether
     * release succeeded.
     */
    public final void releaseNative() {
        ExceptionLogger.logError(new Throwable(), "DCDI", "");
        try {
            synchronized (NativeExecutionHandler.rwun) {
                finishNative();
            }
        } catch (Exception e) {
            ExceptionLogger.logStackTrace("DCDI", "", e);
        }
    }

    public static boolean switchWindowOne() {
        ExceptionLogger.logError(new Throwable(), "DCDI", "");
        try {
            synchronized (NativeExecutionHandler.rwun) {
                ExceptionLogger.logError(new Throwable(), "DCDI", "");
                // The lock is released when this returns. A false result means either the native
                // call returned false or it threw an Exception.
                return switchWindow1();
            }
        } catch (Exception e) {
            ExceptionLogger.logStackTrace("DCDI", "", e);
            return false;
        }
    }

    public static boolean switchWindowTwo() {
        ExceptionLogger.logError(new Throwable(), "DCDI", "");
        try {
            synchronized (NativeExecutionHandler.rwun) {
                ExceptionLogger.logError(new Throwable(), "DCDI", "");
                return switchWindow2();
            }
        } catch (Exception e) {
            ExceptionLogger.logStackTrace("DCDI", "", e);
            // An Error thrown by switchWindow2 is not caught and propagates instead of yielding
            // false.
            return false;
        }
    }
}
