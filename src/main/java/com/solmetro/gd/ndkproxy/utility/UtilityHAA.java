/*
 * An attestation callback is wired to native code. The constructor stores the callback and then
 * runs the subclass's ndkInit; native code later calls UtilA with a challenge, which is passed on
 * to the callback's attest.
 */
package com.solmetro.gd.ndkproxy.utility;

import com.garrobex.security.mtd.attestation.AttestationCallback;

/**
 * Native peer of an attestor that answers with a Bundle: the native side gives it its challenge,
 * and the attestor's answer goes back through onBundle.
 */
public abstract class UtilityHAA implements BundleCallback {

    private AttestationCallback token;

    /**
     * token is set before ndkInit runs, so a call that arrives during ndkInit already finds it;
     * subclass field initializers have not run yet at that point.
     */
    public UtilityHAA(AttestationCallback needle) {
        token = needle;
        ndkInit();
    }

    // invoked from native code with the challenge
    private void UtilA(String needle, int code) {
        // Only the challenge is passed on; code is not.
        token.attest(needle);
    }

    protected abstract void ndkInit();
}
