/*
 * Handles an incoming reauthentication request. A request from an app that is itself the current
 * auth delegate, or one that carries no server public key, is answered with an error. Otherwise
 * the code sets up per-session crypto with the sender's public key, builds a ReauthResponder and
 * parks it in the ReauthSessionRegistry under the request's reAuthToken. For a new token it also
 * makes sure an IccSession exists for the sender and passes the request details to the container's
 * reauth server listener; a repeated token only replaces the parked responder.
 */
package com.garrobex.security.mtd.reauth2;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.authmodel.ReAuthInfo;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.icc.IccSession;
import com.solmetro.gt.ndkproxy.icc.IccSessionRegistrar;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Processor for incoming reauth requests
 *
 */
public final class ReauthRequestProcessor extends AbstractContainerSession {

    public ReauthRequestProcessor (IccManager container, Map<String, Object> annotations) {
        super(container, annotations);
    }

    /**
     * Every path returns true, including the error paths, so the return value does not tell the
     * caller whether the request was accepted; errors reach the peer only through sendError.
     */
    public final boolean processRequest(
            String sessionId, 
            String fqAlias, 
            String versionString,  
            IccVersion version, 
            String currentAuthDelegate) {
        
        GTLog.logTagged(16, "Reauth", 
                "processReauthReq(" + options + ") IN (((((((((((((((((((((\n");
        
        GTLog.logTagged(16, "Reauth", "processReauthReq() " +
                "annotations.size()=" + options.size() + "\n");
        
        GTLog.logTagged(16, "Reauth", "processReauthReq() " +
                "annotations.toString()=" + options.toString() + "\n");

        // The server public key, token, title, times and flags used below all come from this
        // object, built over the inherited options map.
        ReAuthInfo incomingReauth = new ReAuthInfo(options);
        
        // The responder gets this fresh, empty map as its own annotations rather than the
        // request's map.
        Map<String, Object> repeatAnnotations = new HashMap<String, Object>(4);

        // check for ongoing auth delegation
        GTLog.logTagged(16, "Reauth", 
                "processReauthReq: in auth delegation check\n");
        
        // This is a prefix match, so a delegate value of "pkg.one:1" rejects a request whose
        // fqAlias is "pkg.one"; such a request gets code 500 with authError set.
        if (currentAuthDelegate != null && currentAuthDelegate.startsWith(fqAlias)) {
            
            GTLog.logTagged(12, "Reauth", "processReauthReq: " +
                    "current AuthDelegate set to " + currentAuthDelegate + " " + 
                    "reauthReq sent from" + fqAlias + "\n");

            this.sendError(sessionId, 500, true);
            
            return true;
        }
        
        // check for serverPublic
        GTLog.logTagged(16, "Reauth", "processReauthReq: check for serverPublic\n");
        
        // Without the server's public key no shared key can be set up, so the request is answered
        // with 400 and no authError flag.
        if (incomingReauth.serverPublic == null) {
            this.sendError(sessionId, 400, false);
            return true;
        }
        
        // set up crypto
        GTContainerCrypto cipher = new GTContainerCrypto();
        // The cipher is stored under sessionId before the key is set, so it stays in
        // containerCryptos even when setRemotePublicKey2 throws below.
        containerCryptos.put(sessionId, cipher);

        byte[] receivedKey = incomingReauth.serverPublic;
        
        try {
            // set received public key
            cipher.setRemotePublicKey2(receivedKey);

        } catch (final Exception e) {
            
            // Any exception while taking the received key is logged and answered with 400, and
            // nothing is parked.
            GTLog.logTagged(12, "Reauth", "processReauthReq(): " + e.getMessage() + "\n");
            
            this.sendError(sessionId, 400, false);
            
            return true;
        }
        
        // Stays null for a version outside V1, V2 and V2_1 through V2_5. V1 passes versionString
        // in the fourth argument slot and V2 in the fifth; the later versions also pass the
        // version itself.
        AppInstallStatus authContext = null;
        
        if (version == IccVersion.V1) {
            authContext = new AppInstallStatus(true, fqAlias, versionString, null, null, sessionId);
            
        } else if (version == IccVersion.V2) {
            authContext = new AppInstallStatus(true, fqAlias, null, versionString, null, sessionId);
            
        } else if (EnumSet.of(IccVersion.V2_1, IccVersion.V2_2, IccVersion.V2_3, IccVersion.V2_4, IccVersion.V2_5).contains(version)) {
            authContext = new AppInstallStatus(true, fqAlias, null, versionString, version, sessionId);
        }

        ReauthResponder responder = new ReauthResponder(container, repeatAnnotations, incomingReauth, authContext);
        
        ReauthSessionRegistry registry = ReauthSessionRegistry.getInstance();
        
        // A token counts as known when it is still pending or is the one most recently resolved.
        // Such a repeat replaces the parked responder with this newer one and skips session
        // creation and the listener call, so the listener is not notified again.
        if (registry.isKnownToken(incomingReauth.reAuthToken)) {
            
            // drop the dups
            GTLog.logTagged(16, "Reauth", "processReauthReq: reauth_req" +
                            " dropped for " + incomingReauth.reAuthToken + "\n");
            
            registry.register(incomingReauth.reAuthToken, responder);
            
            return true;
        }

        // Parked before the listener is notified, so a lookup of this token through
        // ReauthResponder.prepare already succeeds during or after verifyConnection.
        registry.addPending(incomingReauth.reAuthToken, responder);
        
        if (IccSessionRegistrar.getInstance().getSession(fqAlias) == null) {
            
            GTLog.logTagged(16, "Reauth", 
                    "processReauthReq: creating a session against " + fqAlias + "\n");
            
            try {
                
                // A DuplicateSessionException here means a session for fqAlias was registered
                // between the null check and this call, which leaves the wanted state in place, so
                // it is ignored.
                IccSessionRegistrar.getInstance().registerSession(fqAlias, new IccSession(sessionId, version));
                
            } catch (IccSessionRegistrar.DuplicateSessionException e) {
                // ignored
            }
        }
        
        // With no container or listener the responder stays parked and nothing is notified about
        // it.
        if (this.container != null && this.container.getReauthServerListener() != null) {
            
            container.getReauthServerListener().verifyConnection(
                    incomingReauth.reAuthToken, 
                    incomingReauth.reAuthTitle, 
                    incomingReauth.reAuthMessage, 
                    incomingReauth.reAuthStartTime, 
                    incomingReauth.reAuthEndTime,
                    incomingReauth.reAuthGracePeriod,
                    incomingReauth.reAuthEnforced,
                    incomingReauth.reAuthRequirePassword);
        }
        
        GTLog.logTagged(16, "Reauth", 
                "processReauthReq() OUT )))))))))))))))))))))))))))))\n");
        
        return true;
    }

    /**
     * Builds a response holding only code, plus authError=true when asked, and sends it as
     * REAUTH_RESP keyed by the raw sessionId with no auth context. A send failure is only logged,
     * so callers still return normally.
     */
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
            
            this.container.sendResponse(sessionId, errorHash, IccMessageType.REAUTH_RESP, false, null);
            
        } catch (ICCException e) {
            
            GTLog.logMessage(12, "Reauth: unable to send error\n");
        }
    }
}
