/*
 * Checks that GDInit has run and writes initialization errors to the GD log.
 */
package com.solmetro.gd.utils;

import com.solmetro.gd.error.GDInitializationError;
import com.solmetro.gd.ndkproxy.GDLog;

public final class InitChecker {

    /**
     * @throws GDInitializationError when GD has not been initialized with a context
     */
    public static void check() {
        // This only tests that a holder was installed; a holder whose context was released still
        // passes.
        if (GDInit.contextHolder == null) {
            throw new GDInitializationError("GD is not initialized");
        }
    }

    public static void logError(final String error) {
        // The "GD initialization:" prefix is what HelpersTest counts when it checks the wear
        // manifest errors.
        GDLog.log(12, "GD initialization: " + error + "\n");
    }

    private InitChecker() {}
}
