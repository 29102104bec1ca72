package com.garrobex.security.mtd.bridge;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ActivationClientListener;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccEventSink;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

/**
* Sends activation requests to the ICC manager, queueing them until one is set.
*/

public final class ActivationDelegationClient implements IccEventSink {

    private static final String logTag = ActivationDelegationClient.class.getSimpleName();

    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager = null;
    private ActivationClientListener listener = null;
    /**
     * Requests made before setIccManager6 runs wait here and are replayed in arrival order.
     */
    private LinkedList<ActivationRequest> pendingRequests;

    public
    ActivationDelegationClient()
    {
        GTLog.logTagged(16, logTag, "ActivationDelegationClientImpl() IN\n");

        // buffers the activation requests made while no ICC manager is set
        pendingRequests =  new LinkedList<ActivationRequest>();

        GTLog.logTagged(16, logTag, "ActivationDelegationClientImpl() OUT\n");
    }

    /** Sends an activation request, or queues it if no ICC manager is set yet.
    * @throws ICCException if the ICC manager fails to take the request.
    */

    /* may throw ICCException */ @Override public
    final
    synchronized void sendStatus(
            String subscriber,
            String password,
            String deviceID,
            String organizationID,
        String deviceName,
        String encodedSrpClientPublicKey) throws ICCException
    {
        GTLog.logTagged(16, logTag, "sendActivationRequest( " + subscriber + " ) IN\n");

        /** If the ICCManager is already in our object, we send the activation request message right away.
         * Otherwise, we store the message for later processing.
         */
        if(null != iccManager)
        {
            // Once a manager is set, requests go straight to it and are never queued. An
            // ICCException is logged and rethrown.
            GTLog.logTagged(16, logTag, " sendActivationRequest() processing right away\n");

            try {
                iccManager.sendActivationRequest(subscriber,
                                         password,
                                         deviceID,
                                         organizationID,
                                         deviceName,
                                         encodedSrpClientPublicKey);
            }
            catch(ICCException e) {
                GTLog.logTagged(12, logTag, " sendActivationRequest() GTServicesException:\n");
                ExceptionLogger.logException(e);
                throw(e);
            }
        }
        else
        {
            GTLog.logTagged(16, logTag, " sendActivationRequest() saving for later processing\n");

            // The queued copy holds the password and key until setIccManager6 drains the queue.
            pendingRequests.add(new ActivationRequest(subscriber,
                                                      password,
                                                      deviceID,
                                                      organizationID,
                                                      deviceName,
                                                      encodedSrpClientPublicKey));
        }

        GTLog.logTagged(16, logTag, "sendActivationRequest() OUT\n");
    }


    /** @method setListener
      * @discussion Records the listener that receives activation results.
      * @param listener the callback to execute when a result is available.
      * @throws IccGeneralException if a listener is already set on this instance.
    */

    @Override
    public final
    synchronized void setActivationListener(ActivationClientListener listener) throws IccGeneralException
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
                 iccManager.setActivationClientListener(listener);
            } catch(IccGeneralException e) {
                GTLog.logTagged(12, logTag, "setListener setIccManager() exception " + e.getMessage() + "\n");
            }
        }
    }
    
    public final
    synchronized void setIccManager6(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.logTagged(16, logTag, "setIccManager(" + iccManager + ") IN\n");

        this.iccManager = iccManager;
        try {
               // listener may be null if setActivationListener has not run. It is passed on as it is, and a
               // refusal is only logged.
               this.iccManager.setActivationClientListener(listener);
          } catch(IccGeneralException e) {
             GTLog.logTagged(12, logTag, " setIccManager() exception " + e.getMessage() + "\n");
        }

        // process pending activation requests
        while(!pendingRequests.isEmpty()) {
            ActivationRequest activationRequest = pendingRequests.remove();

            GTLog.logTagged(16, logTag, " setIccManager() processing queued act req: " + activationRequest.userId+ "\n");

            try {
                // Fields are replayed by position, so the names do not match their contents.
                // deviceID was stored as appId, organizationID as deviceId, deviceName as
                // companyId and the encoded SRP key as activationKey.
                this.iccManager.sendActivationRequest(activationRequest.userId,
                                                    activationRequest.password,
                                                    activationRequest.appId,
                                                    activationRequest.deviceId,
                                                    activationRequest.companyId,
                                                    activationRequest.activationKey);
            } catch(ICCException e) {
                GTLog.logTagged(12, logTag, "setIccManager() Exception: " + e.getMessage() + "\n");
                // The failed request is dropped rather than requeued. The listener gets code 0
                // with the user id passed twice.
                if (null != listener) {
                    listener.onActivationResult(
                      0,
                      null,
                      null,
                      activationRequest.userId,
                      activationRequest.userId,
                      false);
                }
            }
        }
        GTLog.logTagged(16, logTag, "setIccManager() OUT\n");
     }

    /**
     * An inner, non-static class, so each queued request keeps a reference to its enclosing
     * client.
     */
    private final class ActivationRequest {

        public String userId;
        public String password;
        public String appId;
        public String deviceId;
        public String companyId;
        public String activationKey;

        public ActivationRequest(String userId,
                                String password,
                                String appId,
                                String deviceId,
                                String companyId,
                                String activationKey)
        {
            this.userId = userId;
            this.password = password;
            this.appId = appId;
            this.deviceId = deviceId;
            this.companyId = companyId;
            this.activationKey = activationKey;
        }
    }
}
