package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccPolicyChecker;
import com.solmetro.gt.icc.IccSecurityHandler;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Server side of certificate signing requests. Responses and the listener are passed on to the ICC manager.
 */
public class CsrServerImpl implements IccSecurityHandler {
    /**
     * This member identifies this class's class type.
     */
    private static final String TAG = CsrServerImpl.class.getSimpleName();

    /**
     * The listener passed to the ICC manager.
     */
    private IccPolicyChecker listener;

    /**
     * Creates the server; the ICC manager is set later.
     */
    public CsrServerImpl() {
        GTLog.logTagged(16, TAG, "CertificateSigningRequestServerImpl() IN\n");
        GTLog.logTagged(16, TAG, "CertificateSigningRequestServerImpl() OUT\n");
    }

    /**
     * Sends a CSR response through the ICC manager.
     *
     * @throws ICCException If the send fails; the exception is logged and rethrown.
     */
    @Override
    public final void send(String serverKey, int keySize, String extraData) throws ICCException {
        GTLog.logTagged(16, this.TAG, " sendCSRResponse() processing right away\n");

        try {
            // This needs setIccManager7 to have run first. Until then iccManager is null.
            iccManager.sendCsrResponse(serverKey, keySize, extraData);
        }
        catch (ICCException ge) {
            GTLog.logTagged(12, TAG, " sendCSRResponse() GTServicesException:\n");

            ExceptionLogger.logException(ge);
            // The exception is rethrown after logging, so callers still see the failed send.
            throw ge;
        }
    }

    /**
     * Sets the listener once and passes it to the ICC manager if that is already set.
     *
     * @param listener The listener.
     * @throws IccGeneralException If a listener was already set.
     */
    @Override
    public final synchronized void setPolicyChecker(IccPolicyChecker listener) throws IccGeneralException {
        // Only one listener can be set. A second call throws, even with the same listener.
        if (this.listener != null) {
            throw new IccGeneralException();
        }

        this.listener = listener;

        // Without a manager, the stored listener is handed over in setIccManager7.
        if (this.iccManager != null) {
            try {
                this.iccManager.setCsrServerListener(this.listener);
            } catch (IccGeneralException igex) {
                // A rejected listener stays stored here, and the call does not fail.
                GTLog.logTagged(12, this.TAG, "setListener setIccManager() exception " + igex.getMessage() + "\n");
            }
        }

    }

    /**
     * Called by IccControllerImpl. The listener is passed on even when none has been set yet.
     */
    public final synchronized void setIccManager7(com.solmetro.gt.ndkproxy.icc.IccManager itr) {
        GTLog.logTagged(16, this.TAG, "setIccManager(" + itr + ") IN\n");
        iccManager = itr;

        try {
            iccManager.setCsrServerListener(this.listener);
        } catch (IccGeneralException igex) {
            GTLog.logTagged(12, this.TAG, "setIccManager() exception " + igex.getMessage() + "\n");
        }

        GTLog.logTagged(16, this.TAG, "setIccManager() OUT\n");
    }

    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager;

}
