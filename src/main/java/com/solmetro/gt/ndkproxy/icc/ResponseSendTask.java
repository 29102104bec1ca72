/*
 * Sends one response message for an app over the side channel and then reports the outcome. The
 * destination comes from one of two sources: for ACT_RESP, CSR_RESP and REAUTH_RESP it consumes
 * the app's IccSession, taking its id and version, while every other type uses the address of the
 * app's IccConnection. After the send it hands the send status to the optional callback and resets
 * the IccManager state to 0.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccActionListener;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class ResponseSendTask implements Runnable {

    private AppInstallStatus request;
    private IccMessageType messageType;
    private Map<String, Object> extras;
    private SideChannelSender sideChannel;
    private IccActionListener responseCallback;

    public ResponseSendTask(AppInstallStatus uid, IccMessageType messageType,
                     Map<String, Object> extras, SideChannelSender sideChannel, IccActionListener ieActionListener) {

        this.request = uid;
        this.extras = extras;
        this.sideChannel = sideChannel;
        this.messageType = messageType;
        this.responseCallback = ieActionListener;
    }

    public final void run() {

        // When answering an ICC v2.1 app, rebuild the request in compatibility mode
        if (messageType == IccMessageType.ACT_RESP && IccVersion.V2_1 == request.getMetaData()) {
            GTLog.logTagged(16, "ResponseSendTask", "ACT_RESP to a ICC v2.1 app, so force " +
                    "compatibility mode\n");
            // The replacement keeps only the package and matched names from the original request;
            // later lookups by package name, and the callback, use this rebuilt request.
            request = new AppInstallStatus(true, request.getPackageName(),
                    IccActivity.class.getName(), null, null, request.getMatchedName());
        }

        String message = request.toComponentString();

        String destinationDevice = "";
        Map<String,Object> clientEnv = new HashMap<String,Object>(4);
        // The timestamp goes in first, so an extras entry under the same key replaces it; extras
        // are merged only for the three session-based types.
        clientEnv.put("timestampKey", System.currentTimeMillis());
        IccVersion sessionVersion = null;

        if (EnumSet.of(IccMessageType.ACT_RESP, IccMessageType.CSR_RESP, IccMessageType.REAUTH_RESP).contains(messageType)) {

            GTLog.logTagged(16, "ResponseSendTask", "run() ACT_RESP\n");

            if (extras != null)
                clientEnv.putAll(extras);

            final IccSession iccSession =
                    IccSessionRegistrar.getInstance().getSession(request.getPackageName());
            if (iccSession == null) {
                GTLog.logTagged(16, "ResponseSendTask", "run() No session found for app=" + message +
                        ", package=" + request.getPackageName() + "\n");
                IccManager.getInstance().setManagerState(0);
                return;
            }
            destinationDevice = iccSession.getSessionId();
            sessionVersion = iccSession.getVersion();

            // The session is removed before sending, so it is gone even if the send fails, and a
            // second response for the same package finds no session.
            IccSessionRegistrar.getInstance().removeSession(request.getPackageName());
        }

        // This test is the complement of the one above, so exactly one branch runs and
        // destinationDevice is either set or the task returns.
        if (!EnumSet.of(IccMessageType.ACT_RESP, IccMessageType.CSR_RESP, IccMessageType.REAUTH_RESP).contains(messageType)) {
            final IccConnection connection =
                    IccManager.getConnectionForApp(request.getPackageName());
            if (connection == null) {
                GTLog.logTagged(16, "ResponseSendTask", "run() No connection found for app=" + message +
                        ", package=" + request.getPackageName() + "\n");
                IccManager.getInstance().setManagerState(0);
                return;
            }
            destinationDevice = connection.getAddress();
        }

        IccVersion sessionProtocolVersion = IccVersion.V1;
        // Only the session branch can set sessionVersion, so other types always use V1; for
        // example a CSR_RESP whose session holds V2_1 uses V2_1 only if the request has a service
        // name.
        if (request.getServiceName() != null && sessionVersion != null){
            sessionProtocolVersion = sessionVersion;
        }

        int responseStatus = SideChannelSender.sendSideChannelData2(destinationDevice, request ,
                "sc2", sessionProtocolVersion, messageType, clientEnv);

        // Reached only after a send attempt. The early returns above reset the state but skip the
        // callback.
        if (responseCallback != null) {
            responseCallback.onAction(request, responseStatus);
        }
        IccManager.getInstance().setManagerState(0);
    }
}
