/*
 * Bridges reauth results and a connection-checker listener to an ICC manager that may arrive
 * later. setChecker and setIccManager4 both hand the stored listener to the manager, so whichever
 * runs second completes the wiring. send has no queue and forwards a prepared reauth responder
 * straight to the manager, so setIccManager4 must have run first. Both setters are synchronized on
 * this instance; send is not.
 */
package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.garrobex.security.mtd.reauth2.ReauthResponder;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccConnectionChecker;
import com.solmetro.gt.icc.IccConnectionSetter;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
* Sends reauth results through the ICC manager and passes the checker listener on to it.
*/

public final class ActivationDelegationServer implements IccConnectionSetter {

    private static final String logTag = ActivationDelegationServer.class.getSimpleName();

    private IccManager iccManager;
    private IccConnectionChecker listener;

    public
    ActivationDelegationServer()
    {
        GTLog.logTagged(16, logTag, "ActivationDelegationServerImpl() IN\n");
        GTLog.logTagged(16, logTag, "ActivationDelegationServerImpl() OUT\n");
    }

    /* may throw ICCException */ @Override public
    final
    void send(String connectionID,int state, int error) throws ICCException
    {
        GTLog.logTagged(16, logTag, " sendReauthResult() processing right away\n");
        try {
            // ReauthResponder.prepare packs the connection ID, state and error into the object the
            // manager processes; a manager failure is logged and then rethrown to the caller.
            iccManager.processReauthResponder(ReauthResponder.prepare(connectionID, state,error));
        }
        catch(ICCException e) {
            GTLog.logTagged(12, logTag, " sendActivationResponse() GTServicesException:\n");
            ExceptionLogger.logException(e);
            throw(e);
        }
    }

    /* may throw IccGeneralException */ @Override public final
    synchronized void setChecker(IccConnectionChecker checkerListener)
    throws IccGeneralException
    {
        // Only one checker can be set per instance; a second call throws, even with the same
        // listener, and the first stays in place.
        if (null != this.listener) {
            throw(new IccGeneralException());
        }

        this.listener = checkerListener;

        // and now pass the checkerListener to the already waiting Icc manager
        if(null != iccManager) {
            try {
                iccManager.setReauthServerListener(listener);
            } catch(IccGeneralException e) {
                GTLog.logTagged(12, logTag, "setListener setIccManager() exception " + e.getMessage() + "\n");
            }
        }
    }

    public final
    synchronized void setIccManager4(IccManager iccManager)
    {
        GTLog.logTagged(16, logTag, "setIccManager(" + iccManager + ") IN\n");

        this.iccManager = iccManager;
        try {
            // listener is still null if setChecker has not run yet; a refusal by the manager is
            // only logged, so the new manager stays assigned.
            this.iccManager.setReauthServerListener(listener);
        } catch(IccGeneralException e) {
             GTLog.logTagged(12, logTag, "setIccManager() exception " + e.getMessage() + "\n");
        }

        GTLog.logTagged(16, logTag, "setIccManager() OUT\n");
    }
}
