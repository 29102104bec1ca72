/*
 * Single process-wide BaseAttestor subclass, created once by initialize under the class monitor,
 * which supplies a UtilityHWAC bound to itself as its bundle callback.
 */
package com.garrobex.security.mtd.attestation;

import com.solmetro.gd.ndkproxy.utility.BundleCallback;
import com.solmetro.gd.ndkproxy.utility.UtilityHWAC;

public final class HwacAttestor extends BaseAttestor {

    private static HwacAttestor instance = null;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new HwacAttestor();
        }
    }

    @Override
    protected final BundleCallback createHwacUtility() { return new UtilityHWAC(this); }
}
