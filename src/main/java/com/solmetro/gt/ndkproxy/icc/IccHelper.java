/*
 * Builds error payloads for side-channel messages and handles the receiving half of an auth-key
 * exchange. Each error sender ends in SideChannelSender.sendSideChannelData2 on "sc2", with a map
 * holding "code" and "message", plus "requestId" when one is given. The remote variants also add
 * "authError" and pick a response type from three boolean flags. decryptAuthKey first passes the
 * peer's public DH key to the GTContainerCrypto, then decrypts with its derived key and parses the
 * result as JSON holding a Base64 "authKey".
 */
package com.solmetro.gt.ndkproxy.icc;

import android.util.Base64;

import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccValueHolder;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IccHelper
{

    private static final String TAG = IccHelper.class.getSimpleName();

    
    /**
     * 
     * Convenience method to send an error message
     * 
     */  
    public static void sendErrorMessage2(String partner, String sep, String partnerSpid, int errorCode, String message, String requestId)
    {
        // These flags select CON_RESP with authError false. partner, sep and partnerSpid fill
        // sendRemoteErrorMessage2's app, packageName and activityName slots, in that order.
        sendRemoteErrorMessage2(partner, sep, partnerSpid, errorCode, message, requestId, false, true, false, false);
    }
    
    /**
     * 
     * Convenience method to send an auth error message
     * 
     */  
    public static void sendAuthErrorMessage(String partner, String sep,  String partnerSpid, int errorCode, String message, boolean authError) {
        // authError is passed both as the map's "authError" value and as serverResponse. With true
        // the message goes out as CON_RESP; with false no branch matches and it goes out as
        // INTER_DEVICE_CON_RESP.
        sendRemoteErrorMessage2(partner, sep, partnerSpid, errorCode, message, null, true, authError, false, false);
    }
    
    /**
     * Convenience method to send a service unavailable message
     * @param isAuthSource {@code true} for auth source, {@code false} for auth destination
     */  
    public static void sendServiceUnavailableMessage(String partner, String sep,  String partnerSpid, String message, boolean isAuthSource) {
        // Code 503 with the request flags set from isAuthSource: true sets serverRequest and so
        // gives CSR_RESP, false sets clientRequest and so gives ACT_RESP.
        sendRemoteErrorMessage2(partner, sep, partnerSpid, 503, message, null, true, true, !isAuthSource, isAuthSource);
    }

    /**
     * Sends error message.
     */
    public static void sendErrorMessageTo(String partner, String sep,  String partnerSpid, IccVersion version, int errorCode, String errorMessage, String requestId)
    {
        GTLog.logTagged(12, TAG, "sendErrorMessage() " + errorCode + " " + errorMessage + "\n");
        
        Map<String, Object> map = new HashMap<String, Object>(2);
        map.put("code", errorCode);
        map.put("message", errorMessage);
        if (requestId != null ) {
            map.put("requestId", requestId);
        }
        AppInstallStatus appInstallStatus = new AppInstallStatus(true, sep, partnerSpid, partnerSpid, version, partner); 
        // Unlike the remote variant, this payload has no "authError" key and is sent as ERROR with
        // the caller's version rather than V1; partnerSpid fills two constructor slots.
        SideChannelSender.sendSideChannelData2(partner, appInstallStatus, "sc2", version, IccMessageType.ERROR, map);
    }
    
    /**
     * Sends side channel remote error message of specified type.
     */
    public static void sendRemoteErrorMessage2( String app, String packageName, String activityName, int errorCode, String errorMessage,
            String requestId, boolean authError, boolean serverResponse, boolean clientRequest, boolean serverRequest )
    {
        GTLog.logTagged(12, TAG, "sendRemoteErrorMessage() " + errorCode + " " + errorMessage + "\n");
        
        Map<String, Object> map = new HashMap<String, Object>(3);
        map.put("code", errorCode);
        map.put("message", errorMessage);
        map.put("authError", authError);
        if ( requestId != null ) {
            map.put("requestId", requestId);
        }

        AppInstallStatus appInstallStatus = new AppInstallStatus( true, packageName, activityName, null, null, app);
        // serverResponse alone gives CON_RESP; with clientRequest it gives ACT_RESP, and with
        // serverRequest it gives CSR_RESP. Any other mix, including serverResponse false or both
        // request flags true, falls to INTER_DEVICE_CON_RESP.
        if( serverResponse && !clientRequest && !serverRequest ) {        	
        	SideChannelSender.sendSideChannelData2(app, appInstallStatus, "sc2", IccVersion.V1, IccMessageType.CON_RESP, map);
        } else if(serverResponse && clientRequest && !serverRequest) {
        	SideChannelSender.sendSideChannelData2(app, appInstallStatus, "sc2", IccVersion.V1, IccMessageType.ACT_RESP, map);
        } else if(serverResponse && !clientRequest && serverRequest) {
        	SideChannelSender.sendSideChannelData2(app, appInstallStatus, "sc2", IccVersion.V1, IccMessageType.CSR_RESP, map);
        } else {
        	SideChannelSender.sendSideChannelData2(app, appInstallStatus, "sc2", IccVersion.V1, IccMessageType.INTER_DEVICE_CON_RESP, map);
        }
    }

    public static byte[] decryptAuthKey( GTContainerCrypto crypto, byte[] remotePublicDHKey, byte[] encryptedAuthKey )
    {
        // Store for DH
        setRemotePublicDHKey2(crypto, remotePublicDHKey);
        
        // getDerivedKey is read only after the remote key was handed to crypto. If setting it
        // threw, that was only logged, so decryption still runs with whatever derived key crypto
        // holds. A null decryption result returns null without parsing.
        byte[] data = crypto.decryptDataUsingDerivedKey(encryptedAuthKey, crypto.getDerivedKey());
        
        return data != null ? extractAuthKey2(data) : null;
    }
    
    /**
     * Given a collection of data, unwrap the token and return the bytes.
     *
     * Data is a JSON string whose authKey is base-64 encoded.
     * Return the decoded authKey
     */
    public static byte[] extractAuthKey2( byte[] data )
    {
        // Bytes are decoded with the platform default charset. Only JSONException (malformed JSON
        // or no "authKey" string) is caught; it is logged and null is returned.
        String json = new String(data);
        byte[] authKey = null;
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            final String encBase64Key = jsonObject.getString("authKey");
            authKey = Base64.decode(encBase64Key.getBytes(), Base64.DEFAULT);

        }
        catch (JSONException e)
        {
            GTLog.logTagged(12, TAG, "extractAuthKey(): exception extracting auth key: " + e.getMessage() + "\n");
        }
        return authKey;
    }

    
    
    /**
     * Stores the remote public DH key; failures are logged.
     */
    public static void setRemotePublicDHKey2( GTContainerCrypto crypto, byte[] remotePublicDHKey )
    {
        try
        {
            // Any Exception from the crypto is swallowed here, so callers get no signal that the
            // key was not stored.
            crypto.setRemotePublicKey2(remotePublicDHKey);
        }
        catch (Exception e)
        {
            GTLog.logTagged(12, TAG, "setRemotePublicDHKey() - failed with exception:" + e.getMessage());
        }
    }

    public static String transformKey(GTContainerCrypto crypto, String key) 
    {
        return crypto.createPublicKeySignature(key);
    }

    public static Serializable toSerializable(IccValueHolder<Object> holder)
    {
        // A null or non-Serializable value yields null rather than an exception.
        return holder.getValue() instanceof Serializable ? (Serializable)holder.getValue() : null;
    }


}
