/*
 * Packs a reauthentication request for one target app into an option map when it is constructed,
 * then sends that map over the container's ICC channel as a REAUTH_REQ message when send is
 * called. The target app id is kept for the install check and for getAppId.
 */
package com.garrobex.security.mtd.reauth;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;

public final class ReauthRequest extends AbstractContainerSession {

    /**
     * Target app id: it is checked for installation and passed as the destination in send.
     */
    private String appId;

    public ReauthRequest(
            final String targetAppId,
            final String machineToken,
            final String title,
            final String message,
            final long startTime,
            final long endTime,
            final int expirationTimeoutDuration,
            final boolean requireStrongAuthentication,
            final boolean requireLatestCredentialsOnly
            ) {
        
        GTLog.logTagged(16, "Reauth", "ReauthRequestToSend( " + targetAppId + " ) " + machineToken + "\n");
       
        this.appId = targetAppId;
        // This replaces any options the session already held; the start time, end time, grace
        // period and both flags are stored boxed under their fixed reAuth keys.
        this.options = new HashMap<>(7);
        this.options.put("reAuthToken", machineToken);
        this.options.put("reAuthTitle", title);
        this.options.put("reAuthMessage", message);
        this.options.put("reAuthStartTime", startTime);
        this.options.put("reAuthEndTime", endTime);
        this.options.put("reAuthGracePeriod", expirationTimeoutDuration);
        this.options.put("reAuthEnforced", requireStrongAuthentication);
        this.options.put("reAuthRequirePassword", requireLatestCredentialsOnly);
    }

    public final boolean send() throws ICCException {
        // The install check runs before anything is sent. If the target is missing, the details
        // are logged and an ICCException with SERVICES_APP_NOT_FOUND is thrown, so no request goes
        // out.
        if (!SideChannelSender.getSideChannelTarget(this.appId).isInstalled()) {
            final String errorDetails = "IccManager::sendReauthReq: app is not installed: " + this.appId + "\n";
            GTLog.logTagged(12, "Reauth", "sendReauthReq( " + this.appId + " ) OUT: " + errorDetails + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_APP_NOT_FOUND, errorDetails);
        }
        // Any exception from sendRequest propagates to the caller. The method never returns false;
        // true only means sendRequest returned normally.
        this.container.sendRequest(this.appId, false, true, true, this.options, IccMessageType.REAUTH_REQ, null, null);
        return true;
    }

    public final String getAppId() {
        return appId;
    }
}
