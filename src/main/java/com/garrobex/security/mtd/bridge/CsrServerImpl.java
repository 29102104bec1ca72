package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.epy;
import com.solmetro.gt.icc.frs;
import com.solmetro.gt.icc.ist;
import com.solmetro.gt.icc.uig;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Server side of certificate signing requests. Responses and the listener are passed on to the ICC manager.
 */
public class CsrServerImpl implements ist {
    /**
     * This member identifies this class's class type.
     */
    private static final String TAG = CsrServerImpl.class.getSimpleName();

    /**
     * The listener passed to the ICC manager.
     */
    private frs listener;

    /**
     * Creates the server; the ICC manager is set later.
     */
    public CsrServerImpl() {
        GTLog.odwpg(16, TAG, "CertificateSigningRequestServerImpl() IN\n");
        GTLog.odwpg(16, TAG, "CertificateSigningRequestServerImpl() OUT\n");
    }

    /**
     * Sends a CSR response through the ICC manager.
     *
     * @throws uig If the send fails; the exception is logged and rethrown.
     */
    @Override
    public final void odwpg(String serverKey, int keySize, String extraData) throws uig {
        GTLog.odwpg(16, this.TAG, " sendCSRResponse() processing right away\n");

        try {
            // This needs setIccManager7 to have run first. Until then iccManager is null.
            iccManager.odwpg(serverKey, keySize, extraData);
        }
        catch (uig ge) {
            GTLog.odwpg(12, TAG, " sendCSRResponse() GTServicesException:\n");

            ExceptionLogger.logException(ge);
            // The exception is rethrown after logging, so callers still see the failed send.
            throw ge;
        }
    }

    /**
     * Sets the listener once and passes it to the ICC manager if that is already set.
     *
     * @param listener The listener.
     * @throws epy If a listener was already set.
     */
    @Override
    public final synchronized void odwpg(frs listener) throws epy {
        // Only one listener can be set. A second call throws, even with the same listener.
        if (this.listener != null) {
            throw new epy();
        }

        this.listener = listener;

        // Without a manager, the stored listener is handed over in setIccManager7.
        if (this.iccManager != null) {
            try {
                this.iccManager.odwpg(this.listener);
            } catch (epy igex) {
                // A rejected listener stays stored here, and the call does not fail.
                GTLog.odwpg(12, this.TAG, "setListener setIccManager() exception " + igex.getMessage() + "\n");
            }
        }

    }

    /**
     * Called by IccControllerImpl. The listener is passed on even when none has been set yet.
     */
    public final synchronized void setIccManager7(com.solmetro.gt.ndkproxy.icc.twy itr) {
        GTLog.odwpg(16, this.TAG, "setIccManager(" + itr + ") IN\n");
        iccManager = itr;

        try {
            iccManager.odwpg(this.listener);
        } catch (epy igex) {
            GTLog.odwpg(12, this.TAG, "setIccManager() exception " + igex.getMessage() + "\n");
        }

        GTLog.odwpg(16, this.TAG, "setIccManager() OUT\n");
    }

    private com.solmetro.gt.ndkproxy.icc.twy iccManager;

}
