/*
 * Eagerly created singleton whose notifyStatus only writes the status code to GDLog, one line per
 * call.
 */
package com.garrobex.security.mtd.wear;

import com.solmetro.gd.ndkproxy.GDLog;

/**
 * Reports the status of the connection to the connected (wearable) applications
 * (ConnectedAppHolder.StatusCodes).
 */
final class StatusNotifier {
    private static final StatusNotifier instance = new StatusNotifier();

    static StatusNotifier getInstance() {
        return instance;
    }

    void notifyStatus(int status) {
        GDLog.log(14, "ConnectedApp status: " + status + "\n");
    }

    private StatusNotifier() {}
}
