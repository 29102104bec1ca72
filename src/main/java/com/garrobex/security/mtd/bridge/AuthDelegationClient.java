/*
 * Delivers auth request strings to an ICC manager that may be set later, buffering them in arrival
 * order until it is. sendMessage(String) either sends a connect request at once or queues the
 * string. setIccManager3 registers the stored handler with the manager, then drains the queue. The
 * handler from sendMessage(IccMessageHandler) goes to whichever manager exists, so the handler and
 * the manager can be set in either order.
 */
package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccSender2;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

/**
*  Sends auth requests to the ICC manager, queueing them until one is set.
*/

final class AuthDelegationClient implements IccSender2 {

    private static final String logTag = AuthDelegationClient.class.getSimpleName();

    /**
     * Handler for auth replies; it is also used to report queued requests that fail to send.
     */
    private IccMessageHandler listener;
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager;
    /**
     * FIFO buffer of requests made before a manager was set; it is filled and drained only inside
     * the two synchronized methods.
     */
    private LinkedList<String> pendingRequests;

    /* may throw IccGeneralException */ @Override public
    final void sendMessage(IccMessageHandler authListener)
    throws IccGeneralException
    {
        // A second handler is refused with IccGeneralException; if the manager rejects the
        // handler, its exception reaches the caller after the field has been assigned.
        if (this.listener != null) {
            throw (new IccGeneralException());
        }
        this.listener = authListener;
        if (this.iccManager != null) {
            this.iccManager.setClientAuthDelegate(authListener);
        }
    }

    public
    AuthDelegationClient()
    {
        GTLog.logTagged(16, logTag, "AuthDelegationClientImpl() IN\n");

        pendingRequests = new LinkedList <String>();

        GTLog.logTagged(16, logTag, "AuthDelegationClientImpl() OUT\n");
    }

    /* may throw ICCException */ @Override public final
    synchronized void sendMessage(String authRequest) throws ICCException
    {
        GTLog.logTagged(16, logTag, "sendAuthRequest( " + authRequest + " ) IN\n");

        /** If the ICCManager is already in our object, we send the auth request message right away.
         * Otherwise, we store the message for later processing.
         */
        if(null != iccManager) {
            GTLog.logTagged(16, logTag, " sendAuthRequest() processing right away\n");
            try {
                // Sent as a relayed request that does not pause and may complete asynchronously,
                // with no relay data or app list; a failure is logged and rethrown, and nothing is
                // queued.
                iccManager.sendConnectRequest(
                    /* message    */ authRequest,
                    /* willPause  */ false,
                     /* willRelay = */ true,
                     /* mayGoAsync = */true,
                    /* relayData  */ null,
                    /* appList    */ null);
            }
            catch(ICCException e) {
                GTLog.logTagged(12, logTag, " sendAuthRequest() GTServicesException:\n");
                ExceptionLogger.logException(e);
                throw(e);
            }
        }
        else
        {
            GTLog.logTagged(16, logTag, " sendAuthRequest() saving for later processing\n");
            pendingRequests.add(authRequest);
        }

        GTLog.logTagged(16, logTag, "sendAuthRequest() OUT\n");
    }

    public final
    synchronized void setIccManager3(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.logTagged(16, logTag, "setIccManager(" + iccManager + ") IN\n");

        this.iccManager = iccManager;
        try {
               // The handler is registered before the queue is drained, so it is in place when the
               // queued requests go out; a null handler is passed through, and a refusal is only
               // logged.
               this.iccManager.setClientAuthDelegate(listener);
          }
          catch(IccGeneralException e) {
             GTLog.logTagged(12, logTag, "setIccManager(" + iccManager + ")" + " exception" + e.getMessage() + "\n");
        }

        // process pending auth requests
        while(!pendingRequests.isEmpty()) {
            // remove() takes from the head, so requests go out in the order they were queued; a
            // failed one does not stop the loop.
            String authRequest = pendingRequests.remove();

            GTLog.logTagged(16, logTag, " setIccManager() processing queued auth req: " + authRequest + "\n");

            try {
                iccManager.sendConnectRequest(
                    /* message    */ authRequest,
                    /* willPause  */ false,
                    /* willRelay  */ true,
                    /* mayGoAsync */ true,
                    /* relayData  */ null,
                    /* appList    */ null);
            }
            catch(ICCException e) {
                GTLog.logTagged(12, logTag, "setIccManager() Exception: " + e.getMessage() + "\n");
                if (null != listener) {
                    // A failed queued request is reported with null data, the request string in
                    // the container slot, no app installed, -1 for change-user and the exception
                    // message; with no handler it is only logged.
                    listener.onPayload(/*data=*/null, /*container=*/authRequest, /*Appinstalled*/false,/*ChangeUser=*/-1, /*Error=*/e.getMessage());
                }
            }
        }

        GTLog.logTagged(16, logTag, "setIccManager() OUT\n");
     }
}
