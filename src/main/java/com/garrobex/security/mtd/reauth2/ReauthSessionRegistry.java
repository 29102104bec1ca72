/*
 * Keeps one process-wide table of ReauthResponder objects keyed by reAuthToken, plus the single
 * token most recently removed. The request processor uses it to park responders and detect
 * repeated tokens, and ReauthResponder.prepare uses it to find them later.
 */
package com.garrobex.security.mtd.reauth2;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed collection of authentication events yet to be resolved 
 * 
 *
 */
public final class ReauthSessionRegistry {
    
    private static final ReauthSessionRegistry INSTANCE = new ReauthSessionRegistry();
    
    private Map<String, ReauthResponder> pendingRequests =
            new HashMap<String, ReauthResponder>(1);
    
    /**
     * Only one resolved token is remembered: after removing A and then B, a new request with A is
     * no longer known unless A is still pending.
     */
    private String lastReauthToken = "";
    
    /**
     * 
     * Getter
     * 
     */
    public static ReauthSessionRegistry getInstance() {
        
        return INSTANCE;
    }
    
    private ReauthSessionRegistry() { }
    
    /**
     * 
     * Get registered session responder
     * 
     */
    public final ReauthResponder getPending(String reAuthToken) {
        
        return this.pendingRequests.get(reAuthToken);
    }
    
    /**
     * 
     * Deregister a session responder
     * 
     */
    public final void remove(String reAuthToken) {
        
        this.pendingRequests.remove(reAuthToken);
        this.lastReauthToken = reAuthToken;
    }
    
    /**
     * 
     * Register a session responder
     * 
     */
    public final void addPending(String reAuthToken, ReauthResponder responder) {
        
        this.pendingRequests.put(reAuthToken, responder);
    }
    
    /**
     * 
     * Register a session responder for a token that was seen before
     * 
     */
    public final void register(String reAuthToken, ReauthResponder responder) {
        
        // Behaves the same as addPending: the new responder replaces any earlier one stored for
        // the token.
        this.pendingRequests.put(reAuthToken, responder);
    }

    /**
     * 
     * Decides if the token associated with the auth request came in before
     * 
     */
    public final boolean isKnownToken(String reAuthToken) {
        
        // A token is known if it matches the last removed token or still has a parked responder.
        return this.lastReauthToken.equals(reAuthToken) || 
                this.pendingRequests.get(reAuthToken) != null;
    }
}
