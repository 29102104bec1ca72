/*
 * Holds the server-side auth request handler and passes it to the ICC manager; whichever of
 * registerHandler and setIccManager5 runs second does the hand-off. Neither method is
 * synchronized.
 */
package com.garrobex.security.mtd.bridge;

import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccHandlerRegistry;
import com.solmetro.gt.icc.IccRequestHandler;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
* Passes the auth request handler on to the ICC manager once one is set.
*/

final class AuthDelegationServer implements IccHandlerRegistry {

    private static final String logTag = AuthDelegationServer.class.getSimpleName();

    IccRequestHandler listener;
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager;

    @Override
    public final
    void registerHandler(IccRequestHandler authListener)
    throws IccGeneralException
    {
        // Only one handler is allowed per instance, and a repeat call throws. If the manager
        // rejects the handler, the exception reaches the caller after the field is set.
        if (this.listener != null) {
            throw(new IccGeneralException());
        }
        this.listener = authListener;
        if (this.iccManager != null) {
            this.iccManager.setServerAuthDelegate(listener);
        }
    }

    public
    AuthDelegationServer()
    {
        GTLog.logTagged(16, logTag, "AuthDelegationServerImpl() IN\n");

        GTLog.logTagged(16, logTag, "AuthDelegationServerImpl() OUT\n");
    }

    public final
    void setIccManager5(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.logTagged(16, logTag, "setIccManager(" + iccManager + ") IN\n");

        this.iccManager = iccManager;
        try {
            // Passes a null handler if registerHandler has not run; a refusal here is logged
            // rather than thrown.
            this.iccManager.setServerAuthDelegate(listener);
        } catch(IccGeneralException e) {
            GTLog.logTagged(12, logTag, "setIccManager() exception " + e.getMessage() + "\n");
        }

        GTLog.logTagged(16, logTag, "setIccManager() OUT\n");
     }
}
