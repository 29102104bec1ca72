/*
 * Sends token requests to native code and routes the later answers back to the matching Java
 * callback. Each request takes the next number from a shared counter, and its callback is stored
 * in a static map under that number. The native side then calls callbackCentral with the same
 * number, which looks up the callback, invokes it and removes it.
 */
package com.garrobex.security.jwt.ndkproxy;

import com.garrobex.security.jwt.BBDJWTokenCallback;
import com.garrobex.security.jwt.BBDJWTokenCallbackHandler;

import java.util.HashMap;

public class BBDJWTokenCallbackHandlerImpl {
    static Integer requestCounter = 0;
    static HashMap<Integer,BBDJWTokenCallback> pendingCallbacks = new HashMap<>();
    
    // invoked from native code with the result of a token request
    private void callbackCentral(String token, int succeed, int iError, int reqId){
        BBDJWTokenCallback cb = pendingCallbacks.get(reqId);
        if (cb != null) {
            // the native status code is the ordinal of BBDJWTStatus
            BBDJWTokenCallbackHandler.BBDJWTStatus status = BBDJWTokenCallbackHandler.BBDJWTStatus.BBDJWTStatusUnknownError;
            try {
            	// A code outside the six constants, for example 6 or -1, throws
            	// ArrayIndexOutOfBoundsException, and the status falls back to
            	// BBDJWTStatusUnknownError.
            	status = BBDJWTokenCallbackHandler.BBDJWTStatus.values()[succeed];
            }
            catch  (Exception e) {
            	status = BBDJWTokenCallbackHandler.BBDJWTStatus.BBDJWTStatusUnknownError;
            }
            cb.BBDJWTCallback(token, status, iError);
            // The entry is removed only after the callback returns, so a repeated or unknown reqId
            // finds nothing and is ignored.
            pendingCallbacks.remove(reqId);
        }
    }


    public final void requestEIDToken(String tenant, String iss, BBDJWTokenCallback cb, boolean issueX5C, String token, String payload)
    {
    	// The counter is incremented before it is stored, so the first request gets id 1, and the
    	// same id goes to both the map and the native call.
    	requestCounter += 1;
        pendingCallbacks.put(requestCounter, cb);
        ndkGetEIDToken(tenant, iss, requestCounter, issueX5C, token, payload);
    }
    
    public BBDJWTokenCallbackHandlerImpl() { 
    	 // ndkInit runs for every new instance, before any request can be sent.
    	 ndkInit();
    }
    
    private native void ndkInit(); 
    private native void ndkGetEIDToken(String tenant, String iss, int reqestId, boolean issueX5C, String token, String payload);
}
