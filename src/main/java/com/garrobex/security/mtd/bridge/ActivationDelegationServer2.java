package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccHandlerSetter;
import com.solmetro.gt.icc.IccPeerVerifier;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Sends activation responses through the ICC handler and registers
 * the activation server listener with it.
 */
public final class ActivationDelegationServer2 implements IccHandlerSetter {

    private static final String TAG = ActivationDelegationServer2.class.getSimpleName();

    /**
     * Stays null until setIccManager runs. Unlike CsrClient, send has no queue, so setIccManager
     * must have been called before send.
     */
    private IccManager iccManager = null;
    private IccPeerVerifier listener;

    /**
     * Constructor.
     */
    public ActivationDelegationServer2() {
        GTLog.logTagged(16, TAG, "ActivationDelegationServerImpl() IN\n");
        GTLog.logTagged(16, TAG, "ActivationDelegationServerImpl() OUT\n");
    }

    /**
     * Sends an activation response through the ICC handler.
     * @param activationId - the ID to send the response.
     * @param errorCode - the errorCode to send the response.
     * @param errorMessage - the error message to send.
     */
    @Override
    public final void send(final String activationId, final int errorCode, final String errorMessage, final String idpPropertyJson) throws ICCException {
        GTLog.logTagged(16, TAG, " sendActivationResponse() processing right away\n");
        try {
            // A failure is logged and rethrown. Nothing is kept for a retry.
            iccManager.sendActResponse(activationId, errorCode, errorMessage, idpPropertyJson);
        } catch (ICCException gts) {
            GTLog.logTagged(12, TAG, " sendActivationResponse() GTServicesException:\n");
            ExceptionLogger.logException(gts);
            throw gts;
        }
    }
    /**
     * The ActivationServerListener is registered with the ICCHandler.
     * @param listener - the listener responsible for service activation.
     */
    @Override
    public final synchronized void setVerifier(IccPeerVerifier listener) throws IccGeneralException {
        // Only one non-null verifier may be set. After that, every further call throws.
        if (this.listener != null) {
            throw new IccGeneralException();
        }
        this.listener = listener;
        if (iccManager != null) {
            try {
                // A registration failure is only logged. The verifier stays stored for the next
                // setIccManager.
                iccManager.setActivationServerListener(this.listener);
            } catch (IccGeneralException ignore) {
                GTLog.logTagged(12, TAG, "setListener setIccManager() exception " + ignore.getMessage() + "\n");
                // Ignore the exception.
            }
        }
    }

    /**
     * Set the ICCHandler in the server,
     * @param iccManager - the ICCHandler.
     */
    public synchronized final void setIccManager(IccManager iccManager) {
        GTLog.logTagged(16, TAG, "setIccManager(" + iccManager + ") IN\n");
        this.iccManager = iccManager;
        try {
            // This passes null if no verifier has been set yet. setVerifier registers it once it
            // arrives.
            this.iccManager.setActivationServerListener(listener);
        } catch (IccGeneralException ignore) {
            GTLog.logTagged(12, TAG, "setIccManager() exception " + ignore.getMessage() + "\n");
            // Ignore the exception.
        }
        GTLog.logTagged(16, TAG, "setIccManager() OUT\n");
    }

}
