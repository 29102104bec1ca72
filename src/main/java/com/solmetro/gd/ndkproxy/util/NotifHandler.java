/*
 * Relays app lifecycle events and APK scan requests to the shared AdvancedFingerprintView
 * instance, passing the Context through unchanged. Start, resume and pause map to onAppStart,
 * onAppResume and onAppPause.
 */
package com.solmetro.gd.ndkproxy.util;

import android.content.Context;

import com.garrobex.security.mtd.AdvancedFingerprintView;
import com.garrobex.security.mtd.ScanTypes;

public class NotifHandler {
    void checkConfig(Context context) {
        AdvancedFingerprintView.getInstance().onAppStart(context);
    }

    void resume(Context context) {
        AdvancedFingerprintView.getInstance().onAppResume(context);
    }

    void sleep(Context context) {
        AdvancedFingerprintView.getInstance().onAppPause(context);
    }

    /**
     * Converts the integer mode code with ScanMode.fromCode before starting the APK scan.
     */
    void updateStatusByValues(Context context, int scanOrdinal, int scanModeOrdinal) {
        AdvancedFingerprintView instance = AdvancedFingerprintView.getInstance();
        ScanTypes.ScanType.fromCode(scanOrdinal);
        // The scan mode is rebuilt from its code before it is passed on.
        instance.scanApks(context, ScanTypes.ScanMode.fromCode(scanModeOrdinal));
    }

    /**
     * Implemented in a native library.
     */
    protected native void init();
}
