package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.garrobex.security.mtd.reauth.ReauthRequest;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccResultListener;
import com.solmetro.gt.icc.IccSender;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

/**
 *  Sends reauth requests to the ICC manager, queueing them until one is set.
 */

public final class ReauthClient implements IccSender {

    private static final String logTag = ReauthClient.class.getSimpleName();

    private IccManager iccManager = null;
    private IccResultListener listener = null;
    /**
     * Requests made while iccManager is null wait here. setIccManager2 replays them in arrival
     * order.
     */
    private LinkedList<ReauthRequest> pendingRequests;

    public ReauthClient()
    {
        GTLog.logTagged(16, logTag, "ReauthClientImpl() IN\n");

        // buffers the reauth requests made while no ICC manager is set
        pendingRequests =  new LinkedList<ReauthRequest>();

        GTLog.logTagged(16, logTag, "ReauthClientImpl() OUT\n");
    }

    /** Sends a reauth request, or queues it if no ICC manager is set yet.
    * @throws ICCException if the ICC manager fails to take the request.
    */

    /* may throw ICCException */ @Override public
    final synchronized void sendMessage(
        String appId,
        String actionId,
        String subscriberString,
        String uidString,
        long startTime,
        long endTime,
        int gracePeriod,
        boolean requirePassword,
        boolean requestAuth) throws ICCException
    {
        GTLog.logTagged(16, logTag, "sendReauthRequest( " + appId + " ) IN\n");

        ReauthRequest  reauthRequestData = null;

        reauthRequestData = new ReauthRequest(appId, actionId, subscriberString, uidString, startTime, endTime, gracePeriod, requirePassword, requestAuth);

        // Once a manager is set, requests go straight to it and are never queued. An ICCException
        // is logged and rethrown to the caller.
        if(null != iccManager)
        {
            GTLog.logTagged(16, logTag, " sendReauthRequest() processing right away\n");

            try {
                iccManager.sendReauthRequest(reauthRequestData);
            }
            catch(ICCException e) {
                GTLog.logTagged(12, logTag, " sendReauthRequest() GTServicesException:\n");
                ExceptionLogger.logException(e);
                throw(e);
            }
        }
        else
        {
            GTLog.logTagged(16, logTag, " sendReauthRequest() saving for later processing\n");

            pendingRequests.add(reauthRequestData);
        }

        GTLog.logTagged(16, logTag, "sendReauthRequest() OUT\n");
    }

    /*! @method setListener
      * @discussion Records the listener that receives reauth results.
      * @param listener the callback to execute when a result is available.
      * @throws IccGeneralException if a listener is already set on this instance.
      */

    @Override
    public final
    synchronized void setResultListener(IccResultListener listener)
    throws IccGeneralException
    {
        GTLog.logTagged(16, logTag, "setListener(" + listener + ")\n");

         // Only one listener is allowed per instance. A second call throws, even if it passes the
         // same listener.
         if (null != this.listener) {
            throw(new IccGeneralException());
        }
        this.listener = listener;

        // and now pass the listener to the already waiting Icc manager
        if(null != iccManager) {
            try {
                 iccManager.setReauthClientListener(listener);
            }
            catch(IccGeneralException e) {
                // If the manager refuses the listener, the failure is only logged and the listener
                // stays recorded.
                GTLog.logTagged(12, logTag, "setListener setIccManager() exception " + e.getMessage() + "\n");
            }
        }
    }

    public final
    synchronized void setIccManager2(IccManager iccManager)
    {
        GTLog.logTagged(16, logTag, "setIccManager(" + iccManager + ") IN\n");

        this.iccManager = iccManager;
        try {
               // listener may still be null here if setResultListener has not run. It is passed on as
               // it is.
               this.iccManager.setReauthClientListener(listener);
          }
          catch(IccGeneralException e) {
             GTLog.logTagged(12, logTag, " setIccManager() exception " + e.getMessage() + "\n");
        }

        // process pending reauth requests
        while(!pendingRequests.isEmpty()) {
            ReauthRequest reauthRequest = pendingRequests.remove();

            GTLog.logTagged(16, logTag, " setIccManager() processing queued reauth req: " + reauthRequest.getAppId() + "\n");

            try {
                 iccManager.sendReauthRequest(reauthRequest);
            }
            catch(ICCException e) {
                GTLog.logTagged(12, logTag, "setIccManager() Exception: " + e.getMessage() + "\n");
                if (null != listener) {
                    listener.onResult("", 500, 0);
                }
            }
        }
        GTLog.logTagged(16, logTag, "setIccManager() OUT\n");
     }
}
