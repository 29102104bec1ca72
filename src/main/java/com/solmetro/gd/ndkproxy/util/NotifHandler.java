package com.solmetro.gd.ndkproxy.util;

import android.content.Context;

import com.garrobex.security.mtd.AdvancedFingerprintView;
import com.garrobex.security.mtd.ScanTypes;

/**
 * Every method fetches the shared AdvancedFingerprintView instance on each call instead of holding
 * one.
 */
public class NotifHandler {
    void checkConfig(Context context) {
        AdvancedFingerprintView.getInstance().checkConfig(context);
    }

    void resume(Context context) {
        AdvancedFingerprintView.getInstance().resume(context);
    }

    void sleep(Context context) {
        AdvancedFingerprintView.getInstance().sleep(context);
    }

    void updateStatusByValues(Context context, int scanOrdinal, int scanModeOrdinal) {
        AdvancedFingerprintView instance = AdvancedFingerprintView.getInstance();
        ScanTypes.ScanType.valueOf(scanOrdinal);
        // The scan mode is rebuilt from its ordinal before it is passed on.
        instance.updateStatus(context, ScanTypes.ScanMode.valueOf(scanModeOrdinal));
    }

    protected native void init();
}
