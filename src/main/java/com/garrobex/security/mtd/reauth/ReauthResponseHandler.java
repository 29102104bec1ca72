/*
 * Handles the reply to a reauthentication request. It builds an AuthResult from the session
 * options and reports a failure code directly; otherwise it completes a Diffie-Hellman agreement
 * with the per-app crypto container and decrypts a JSON package. The package yields a machine
 * token, a result code and a type code for the reauth listener, plus an optional Base64 auth key.
 * That key goes to the client auth delegate before the app's ICC connection is removed. Each path
 * ends in a listener call, except when no listener is registered, in which case nothing is
 * processed.
 */
package com.garrobex.security.mtd.reauth;

import android.util.Base64;

import com.garrobex.security.mtd.authmodel.AbstractContainerSession;
import com.garrobex.security.mtd.authmodel.AuthResult;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccHelper;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reauth response dispatcher implementation.
 */
public final class ReauthResponseHandler extends AbstractContainerSession {
    /**
     * Id of the app whose response is handled; it keys the crypto container lookup and is split or
     * used whole to pick the delegate target and the connection to drop.
     */
    private String appId;

    public ReauthResponseHandler(final IccManager container, final String requestingAppId, final Map<String, Object> options) {
        super(container, options);
        this.appId = requestingAppId;
    }

    @SuppressWarnings("boxing")
    public final void processResponse(final String callingAppId, final IccVersion clientVersion) {
        AuthResult authResult = new AuthResult(this.options);

        // Without a listener the method returns before any decryption, so the delegate is not
        // called and no connection is removed either.
        if (this.container.getReauthClientListener() == null) {
            return;
        }

        // A non-null code in the options marks a failed reauth. The listener gets an empty token,
        // that code and category 0, and no decryption is attempted.
        if (authResult.code != null) {
            GTLog.logTagged(12, "Reauth", "processReauthResp() - " + this.appId + " failed with code:" + authResult.code);
            this.container.getReauthClientListener().onResult("", authResult.code.intValue(), 0 ); 
        
            // The delegate hears of the failure only when authError is explicitly true; a null
            // authError counts as false.
            boolean deliverErrorFlag = authResult.authError != null && authResult.authError.booleanValue();
            if (deliverErrorFlag && this.container.getClientAuthDelegate() != null) {
                this.container.getClientAuthDelegate().onPayload(null, this.appId, false, authResult.code.intValue(), authResult.message);
            }
            return;
        }

        GTContainerCrypto cryptoContainer = containerCryptos.get(this.appId);
        // Without a crypto container for this app id the key agreement cannot finish, so the
        // listener gets the fixed failure triple "", 8, 0.
        if (cryptoContainer == null) {
            GTLog.logTagged(12, "Reauth", "processReauthResp() - no DH container\n");
            this.container.getReauthClientListener().onResult("",8,0);
            return;
        }

        // Complete the DH key agreement with the received public key
        IccHelper.setRemotePublicDHKey2(cryptoContainer, authResult.clientPublic);

        // Now get the shared key and decrypt the response data
        byte[] sharedKey = cryptoContainer.getDerivedKey();

        // The key from the completed agreement decrypts securePackage; the plaintext is parsed as
        // JSON below.
        byte[] encryptedData = cryptoContainer.decryptDataUsingDerivedKey(authResult.securePackage, sharedKey);
        JSONObject jObj = null;
        String machineToken;
        int resultCode;
        int resultCategory;
        // All three fields are required. A missing or mistyped field lands in the catch, which
        // reports "", 8, 0.
        try {
            String strData = new String(encryptedData);
            jObj = new JSONObject(strData);
            machineToken = jObj.getString("reAuthToken");
            resultCode = jObj.getInt("reAuthResultCode");
            resultCategory = jObj.getInt("reAuthTypeCode");
        }
        catch (Exception ex) {
            GTLog.logTagged(12, "Reauth", "extractReauthData(): exception extracting reauth data: " + ex.getMessage() + "\n");
            this.container.getReauthClientListener().onResult("",8,0);
            return;
        }

        byte[] authKey = null;
        // The same plaintext is parsed again for authKey alone. If authKey is absent or not valid
        // Base64, the listener still gets the token and codes read above, but the delegate is not
        // called and no connection is removed.
        try {
            String jData = new String(encryptedData);
            JSONObject jFinalObj = new JSONObject(jData);
            authKey = jFinalObj.getString("authKey").getBytes();

            if (authKey != null) {
                authKey = Base64.decode(authKey, Base64.DEFAULT);
            }
        }
        catch (Exception ex) {
            GTLog.logTagged(12, "Reauth", "extractReauthData(): exception extracting auth key: " + ex.getMessage() + "\n");
            this.container.getReauthClientListener().onResult(machineToken, resultCode, resultCategory);
            return;
        }

        if (authKey != null) {
            GTLog.logTagged(16, "Reauth", "processReauthResp(): Extracted auth key successfully\n");
            // For clients above v1 the app id ends in the service name after one separator. For
            // example, "com.example.app.com.good.gd.service.GDIccService" yields
            // "com.example.app". An app id without that name is used whole.
            if (IccIntents.isAboveV1(clientVersion)) {
                // Stripping needs an index above 0. An id that lacks the service name, or starts
                // with it, stays whole; serviceIndex - 1 also drops the single separator before
                // the name.
                int serviceIndex = this.appId.indexOf("com.solmetro.gd.service.GDIccService");
                String nonFSAppId = serviceIndex > 0 ? this.appId.substring(0, serviceIndex - 1) : this.appId;
                // A null or different calling id falls through to the else branch, which uses the
                // stripped id for both the delegate call and the connection removal.
                if (callingAppId != null && callingAppId.equals(nonFSAppId)) {
                    if (this.container.getClientAuthDelegate() != null) {
                        this.container.getClientAuthDelegate().onPayload(authKey, callingAppId, true, 0, null);
                    }
                    // The connection is dropped only after the key has been handed over to any registered delegate.
                    IccManager.removeConnection(callingAppId);
                }
                else {
                    if (this.container.getClientAuthDelegate() != null) {
                        this.container.getClientAuthDelegate().onPayload(
                                authKey, nonFSAppId, true, 0, null);
                    }
                    IccManager.removeConnection(nonFSAppId);
                }
            }
            else {
                // Clients at v1 or below get the request's app id unchanged, for both the delegate
                // and the removal.
                if (this.container.getClientAuthDelegate() != null) {
                    this.container.getClientAuthDelegate().onPayload(authKey, this.appId, true, 0, null);
                }
                IccManager.removeConnection(this.appId);
            }
        }

        // This runs after any auth key handling, so the listener is told last, with the token and
        // both codes from the decrypted package.
        if (machineToken != null) {
            GTLog.logTagged(16, "Reauth", "processReauthResp(): Extracted data successfully\n");
            this.container.getReauthClientListener().onResult(machineToken, resultCode, resultCategory);
            return;
        }

        // Fallback when no token was obtained: the same failure triple as the other error paths.
        this.container.getReauthClientListener().onResult("",8,0);
    }
}
