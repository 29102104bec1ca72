/*
 * Connects attestation calls to native code. The constructor stores the callback and key, then
 * calls ndkInit with the key. send passes a string and that key to native UtilB, and UtilA hands a
 * string to the callback's attest.
 */
package com.solmetro.gd.ndkproxy.utility;

import com.garrobex.security.mtd.attestation.AttestationCallback;

public class UtilityAA {
    
    private AttestationCallback token;
    private String key;
    
    public static native void UtilC(boolean state);
    
    public UtilityAA(AttestationCallback needle, String haystack) {
        token = needle;
        key = haystack;
        // Runs after both fields are assigned, so key is already set.
        ndkInit(key);
    }
    
    public final void send(final String needle) {
        UtilB(needle, key);
    }
    
    private void UtilA(String needle, int code) {
        token.attest(needle);
    }
    
    private native void ndkInit(String key);
    private native void UtilB(String needle, String haystack);
}
