package com.garrobex.security.mtd.reauth2;

import android.util.Base64;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.authmodel.ReAuthInfo;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.solmetro.gt.icc.eab;
import com.solmetro.gt.icc.jtm;
import com.solmetro.gt.icc.uig;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.twy;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.xze;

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
            twy container, 
            Map<String, Object> annotations, 
            ReAuthInfo user, 
            AppInstallStatus authContext) {
        super(container, annotations);
        this.authContext = authContext;
        this.enterpriseUser = user;
        this.sessionKey = authContext.toComponentString();
    }
    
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
    
    public final boolean processReauth() throws uig {
        
        if (this.container == null ||
            this.container.kaa() == null) {
            
            return false;
        }
        
        ReauthSessionRegistry.getInstance().remove(reAuthToken);
        
        // info about the target of the current reauth
        String fqAlias = authContext.getPackageName();

        // create key
        xze authKeyBuffer = new xze();
        
        jtm vector = new jtm(0);
        
        jtm osNum = new jtm(-1);
        
        // create result
        JSONObject resultJson = new JSONObject();
        
        if (this.resultCode == 1) {
            
            GTLog.odwpg(16, "Reauth", "processReauthReq() generating AuthKey\n");
            
            boolean rslt = this.container.kaa().odwpg(fqAlias, authKeyBuffer, vector, osNum);

            if (!rslt) {
                
                options.put("code", 500);
                options.put("authError", true);
                container.odwpg(sessionKey, options, eab.REAUTH_RESP, true, authContext);
                
                return true;
            }

            byte[] base64AuthKey = Base64.encode(authKeyBuffer.odwpg(), Base64.DEFAULT);
            String base64AuthKeyString = new String(base64AuthKey);
            
            try {
                
                resultJson.put("authKey", base64AuthKeyString);
                
            } catch (JSONException e) {
                GTLog.odwpg(12, "Reauth", 
                        "processReauthReq(): JSON exception during AuthKey: " + e.getMessage() + "\n");
                options.put("code", 500);
            }
        }
        
        Integer legacyEui = 0;
        Integer strictEui = 0;
        boolean authEnterpriseUserMatch = false;
        boolean strictEnterpriseUserMatch = false;
        if (enterpriseUser.enterpriseUserNumber != null) {
            Integer euiValue = vector.odwpg();
            
            Integer euiOsNum = osNum.odwpg();
            
            if (twy.odwpg(euiValue, enterpriseUser.enterpriseUserNumber) ||
                    twy.odwpg(euiOsNum, enterpriseUser.enterpriseUserNumber) ||
                    twy.odwpg(euiValue, enterpriseUser.migratedFrom)){
                authEnterpriseUserMatch = true;
            }

            if (twy.odwpg(euiValue, enterpriseUser.enterpriseUserNumber)) {
                strictEnterpriseUserMatch = true;
            }
            
            GTLog.odwpg(16, "Reauth", 
                            "processReauthReq() migration enterpriseUserMatch: " +
                            authEnterpriseUserMatch + "\n");
            
            GTLog.odwpg(16, "Reauth", 
                            "processReauthReq() migration strictEnterpriseUserMatch: " +
                            strictEnterpriseUserMatch + "\n");
        }
        
        // reply
        GTContainerCrypto cipher = twy.haqh().get(this.sessionKey);
        byte[] clientPublic = cipher.odwpg();
        byte[] derivedKeyData = cipher.otid();
        
        String resultJsonString = null;
        try {
            
            resultJson.put("reAuthToken",      this.reAuthToken);
            resultJson.put("reAuthResultCode", this.resultCode);
            resultJson.put("reAuthTypeCode",   this.authTypeCode);

            resultJsonString = resultJson.toString();
            
        } catch (JSONException e) {
            
            GTLog.odwpg(12, "Reauth", 
                    "processReauthReq(): JSON exception: " + e.getMessage() + "\n");
            options.put("code", 500);
        }

        
        byte[] securePackage = cipher.encryptDataUsingDerivedKey(resultJsonString.getBytes(), derivedKeyData);
        
        options.put("clientPublic", clientPublic);
        options.put("securePackage", securePackage);

        options.put("authEnterpriseUserMatch", authEnterpriseUserMatch);
        options.put("enterpriseUserMatch", authEnterpriseUserMatch);
        options.put("strictEnterpriseUserMatch", strictEnterpriseUserMatch);
        
        container.odwpg(sessionKey, options, eab.REAUTH_RESP, true, authContext);
        
        return true;
    }
}
