package com.garrobex.security.mtd.reauth2;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.authmodel.ReAuthInfo;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.solmetro.gt.icc.eab;
import com.solmetro.gt.icc.uig;
import com.solmetro.gt.icc.xpfy;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.cho;
import com.solmetro.gt.ndkproxy.icc.iys;
import com.solmetro.gt.ndkproxy.icc.twy;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Processor for incoming reauth requests
 *
 */
public final class ReauthRequestProcessor extends AbstractContainerSession {

    public ReauthRequestProcessor (twy container, Map<String, Object> annotations) {
        super(container, annotations);
    }

    public final boolean processRequest(
            String sessionId, 
            String fqAlias, 
            String versionString,  
            xpfy version, 
            String currentAuthDelegate) {
        
        GTLog.odwpg(16, "Reauth", 
                "processReauthReq(" + options + ") IN (((((((((((((((((((((\n");
        
        GTLog.odwpg(16, "Reauth", "processReauthReq() " +
                "annotations.size()=" + options.size() + "\n");
        
        GTLog.odwpg(16, "Reauth", "processReauthReq() " +
                "annotations.toString()=" + options.toString() + "\n");

        ReAuthInfo incomingReauth = new ReAuthInfo(options);
        
        Map<String, Object> repeatAnnotations = new HashMap<String, Object>(4);

        // check for ongoing auth delegation
        GTLog.odwpg(16, "Reauth", 
                "processReauthReq: in auth delegation check\n");
        
        if (currentAuthDelegate != null && currentAuthDelegate.startsWith(fqAlias)) {
            
            GTLog.odwpg(12, "Reauth", "processReauthReq: " +
                    "current AuthDelegate set to " + currentAuthDelegate + " " + 
                    "reauthReq sent from" + fqAlias + "\n");

            this.sendError(sessionId, 500, true);
            
            return true;
        }
        
        // check for serverPublic
        GTLog.odwpg(16, "Reauth", "processReauthReq: check for serverPublic\n");
        
        if (incomingReauth.serverPublicKey == null) {
            this.sendError(sessionId, 400, false);
            return true;
        }
        
        // set up crypto
        GTContainerCrypto cipher = new GTContainerCrypto();
        containerCryptos.put(sessionId, cipher);

        byte[] receivedKey = incomingReauth.serverPublicKey;
        
        try {
            // set received public key
            cipher.odwpg(receivedKey);

        } catch (final Exception e) {
            
            GTLog.odwpg(12, "Reauth", "processReauthReq(): " + e.getMessage() + "\n");
            
            this.sendError(sessionId, 400, false);
            
            return true;
        }
        
        AppInstallStatus authContext = null;
        
        if (version == xpfy.V1) {
            authContext = new AppInstallStatus(true, fqAlias, versionString, null, null, sessionId);
            
        } else if (version == xpfy.V2) {
            authContext = new AppInstallStatus(true, fqAlias, null, versionString, null, sessionId);
            
        } else if (EnumSet.of(xpfy.V2_1, xpfy.V2_2, xpfy.V2_3, xpfy.V2_4, xpfy.V2_5).contains(version)) {
            authContext = new AppInstallStatus(true, fqAlias, null, versionString, version, sessionId);
        }

        ReauthResponder responder = new ReauthResponder(container, repeatAnnotations, incomingReauth, authContext);
        
        ReauthSessionRegistry registry = ReauthSessionRegistry.getInstance();
        
        if (registry.isKnownToken(incomingReauth.reAuthToken)) {
            
            // drop the dups
            GTLog.odwpg(16, "Reauth", "processReauthReq: reauth_req" +
                            " dropped for " + incomingReauth.reAuthToken + "\n");
            
            registry.register(incomingReauth.reAuthToken, responder);
            
            return true;
        }

        registry.addPending(incomingReauth.reAuthToken, responder);
        
        if (iys.odwpg().odwpg(fqAlias) == null) {
            
            GTLog.odwpg(16, "Reauth", 
                    "processReauthReq: creating a session against " + fqAlias + "\n");
            
            try {
                
                iys.odwpg().odwpg(fqAlias, new cho(sessionId, version));
                
            } catch (iys.rpq e) {
                // ignored
            }
        }
        
        if (this.container != null && this.container.nqtab() != null) {
            
            container.nqtab().odwpg(
                    incomingReauth.reAuthToken, 
                    incomingReauth.reAuthTitle, 
                    incomingReauth.reAuthMessage, 
                    incomingReauth.reAuthStartTime, 
                    incomingReauth.reAuthEndTime,
                    incomingReauth.reAuthGracePeriod,
                    incomingReauth.reAuthEnforced,
                    incomingReauth.reAuthRequirePassword);
        }
        
        GTLog.odwpg(16, "Reauth", 
                "processReauthReq() OUT )))))))))))))))))))))))))))))\n");
        
        return true;
    }

    private void sendError(
            String sessionId,
            int responseCode, 
            boolean includeAuthError) {
        
        Map<String, Object> errorHash = new HashMap<String, Object>(2);

        errorHash.put("code", responseCode);
        if (includeAuthError) {
            
            errorHash.put("authError", true);
        }

        try {
            
            this.container.odwpg(sessionId, errorHash, eab.REAUTH_RESP, false, null);
            
        } catch (uig e) {
            
            GTLog.odwpg(12, "Reauth: unable to send error\n");
        }
    }
}
