/*
 * Holds the state for one parked reauthentication request and, once the outcome is known, sends
 * the encrypted REAUTH_RESP back. The request processor builds it and parks it in
 * ReauthSessionRegistry. A caller later uses prepare with the token to fetch it and attach the
 * result and type codes, then calls processReauth. processReauth unparks the token and asks the
 * server auth delegate for an auth key on success. It then compares the returned user numbers with
 * the request's and sends the encrypted result with the match flags through the container.
 */
package com.garrobex.security.mtd.reauth2;

import android.util.Base64;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.authmodel.ReAuthInfo;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the response to a pending reauthentication request.
 */
public final class ReauthResponder extends AbstractContainerSession {
    
    private final int protocolVersion = 1;

    private String sessionKey;
    private AppInstallStatus authContext; // version + auth target package 
    private ReAuthInfo enterpriseUser;
    private String reAuthToken;
    private int resultCode;
    private int authTypeCode;
    
    public ReauthResponder(
            IccManager container, 
            Map<String, Object> annotations, 
            ReAuthInfo user, 
            AppInstallStatus authContext) {
        super(container, annotations);
        this.authContext = authContext;
        this.enterpriseUser = user;
        // Both responses in processReauth are sent under this key derived from the auth context,
        // not under the ICC session id the request arrived on.
        this.sessionKey = authContext.toComponentString();
    }
    
    /**
     * Returns null when no responder is parked for the token, for example after processReauth
     * already ran for it. Otherwise it records the codes on that responder and returns it, ready
     * for processReauth.
     */
    public static ReauthResponder prepare(
            String reAuthToken, 
            int resultCode, 
            int authTypeCode) {
        
        ReauthResponder result = ReauthSessionRegistry.getInstance().getPending(reAuthToken);
        
        if (result != null) {
            
            result.setAuthParams(reAuthToken, resultCode, authTypeCode);
        }
        
        return result;
    }
    
    private void setAuthParams(
            String reAuthToken, 
            int resultCode, 
            int authTypeCode) {
        
        this.reAuthToken = reAuthToken;
        this.resultCode = resultCode;
        this.authTypeCode = authTypeCode;
    }
    
    /**
     * Must follow prepare, since reAuthToken, resultCode and authTypeCode are set only there. With
     * no container or no server auth delegate it returns false without sending anything or
     * unparking; otherwise it sends a response and returns true, throwing if sendResponse fails.
     */
    public final boolean processReauth() throws ICCException {
        
        if (this.container == null ||
            this.container.getServerAuthDelegate() == null) {
            
            return false;
        }
        
        // Unparking also records the token as the last one handled, so a repeat of this token
        // after this point still counts as known in ReauthSessionRegistry.
        ReauthSessionRegistry.getInstance().remove(reAuthToken);
        
        // info about the target of the current reauth
        String fqAlias = authContext.getPackageName();

        // create key
        GrowableByteBuffer authKeyBuffer = new GrowableByteBuffer();
        
        // vector and osNum are passed to handle and read afterwards for the user match; when
        // handle is not called they keep the values given here.
        IccIntValue vector = new IccIntValue(0);
        
        IccIntValue osNum = new IccIntValue(-1);
        
        // create result
        JSONObject resultJson = new JSONObject();
        
        // Only a result code of 1 asks the delegate for an auth key; for any other code the
        // payload has no authKey.
        if (this.resultCode == 1) {
            
            GTLog.logTagged(16, "Reauth", "processReauthReq() generating AuthKey\n");
            
            boolean rslt = this.container.getServerAuthDelegate().handle(fqAlias, authKeyBuffer, vector, osNum);

            // When key generation fails the response is a plain 500 with authError and no
            // securePackage, and the method ends here.
            if (!rslt) {
                
                options.put("code", 500);
                options.put("authError", true);
                container.sendResponse(sessionKey, options, IccMessageType.REAUTH_RESP, true, authContext);
                
                return true;
            }

            byte[] base64AuthKey = Base64.encode(authKeyBuffer.toByteArray(), Base64.DEFAULT);
            String base64AuthKeyString = new String(base64AuthKey);
            
            try {
                
                resultJson.put("authKey", base64AuthKeyString);
                
            } catch (JSONException e) {
                GTLog.logTagged(12, "Reauth", 
                        "processReauthReq(): JSON exception during AuthKey: " + e.getMessage() + "\n");
                // The response still goes out below, now carrying code 500 and a payload without
                // authKey.
                options.put("code", 500);
            }
        }
        
        Integer legacyEui = 0;
        Integer strictEui = 0;
        boolean authEnterpriseUserMatch = false;
        boolean strictEnterpriseUserMatch = false;
        if (enterpriseUser.enterpriseUserNumber != null) {
            Integer euiValue = vector.getValue();
            
            Integer euiOsNum = osNum.getValue();
            
            // The loose match accepts the request's user number as either returned value, or
            // accepts the migratedFrom number as the vector value. The strict match needs the
            // vector value to equal the user number. With user number 42, migratedFrom 7 and a
            // vector value of 7, only the loose flag is true. Both flags stay false when the
            // request carried no user number.
            if (IccManager.integersEqual(euiValue, enterpriseUser.enterpriseUserNumber) ||
                    IccManager.integersEqual(euiOsNum, enterpriseUser.enterpriseUserNumber) ||
                    IccManager.integersEqual(euiValue, enterpriseUser.migratedFrom)){
                authEnterpriseUserMatch = true;
            }

            if (IccManager.integersEqual(euiValue, enterpriseUser.enterpriseUserNumber)) {
                strictEnterpriseUserMatch = true;
            }
            
            GTLog.logTagged(16, "Reauth", 
                            "processReauthReq() migration enterpriseUserMatch: " +
                            authEnterpriseUserMatch + "\n");
            
            GTLog.logTagged(16, "Reauth", 
                            "processReauthReq() migration strictEnterpriseUserMatch: " +
                            strictEnterpriseUserMatch + "\n");
        }
        
        // reply
        GTContainerCrypto cipher = IccManager.getContainerCryptos().get(authContext.getMatchedName());
        // The cipher is found by the auth context's matched name. Its public key is sent
        // unencrypted beside the package, which is encrypted with the cipher's derived key.
        byte[] clientPublic = cipher.getPublicKey();
        byte[] derivedKeyData = cipher.getDerivedKey();
        
        String resultJsonString = null;
        try {
            
            resultJson.put("reAuthToken",      this.reAuthToken);
            resultJson.put("reAuthResultCode", this.resultCode);
            resultJson.put("reAuthTypeCode",   this.authTypeCode);

            resultJsonString = resultJson.toString();
            
        } catch (JSONException e) {
            
            GTLog.logTagged(12, "Reauth", 
                    "processReauthReq(): JSON exception: " + e.getMessage() + "\n");
            options.put("code", 500);
        }

        
        // Only the JSON result (token, codes and any authKey) is encrypted; the match flags below
        // go out unencrypted in options.
        byte[] securePackage = cipher.encryptDataUsingDerivedKey(resultJsonString.getBytes(), derivedKeyData);
        
        options.put("clientPublic", clientPublic);
        options.put("securePackage", securePackage);

        options.put("authEnterpriseUserMatch", authEnterpriseUserMatch);
        // Both keys carry the same loose match value.
        options.put("enterpriseUserMatch", authEnterpriseUserMatch);
        options.put("strictEnterpriseUserMatch", strictEnterpriseUserMatch);
        
        container.sendResponse(sessionKey, options, IccMessageType.REAUTH_RESP, true, authContext);
        
        return true;
    }
}
