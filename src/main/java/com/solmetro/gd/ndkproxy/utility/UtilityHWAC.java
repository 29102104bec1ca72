/*
 * Extends UtilityHAA so that each Bundle received by onBundle is passed to native UtilS4. It
 * overrides ndkInit with a native method.
 */
package com.solmetro.gd.ndkproxy.utility;

import android.os.Bundle;

import com.garrobex.security.mtd.attestation.AttestationCallback;

public class UtilityHWAC extends UtilityHAA {

    public UtilityHWAC(AttestationCallback needle) {
        super(needle);
    }
    
    @Override
    public final void onBundle(final Bundle needle) {
        UtilS4(needle);
    }
    
    @Override
    protected native void ndkInit();
    protected native void UtilS4(Bundle needle);
}
