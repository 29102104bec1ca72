/*
 * Picks the prompt implementation from the configured EMM type: 2 yields BiometricAuthController,
 * and 1 or any other value yields LegacyFingerprintController.
 */
package com.garrobex.security.mtd.fingerprint;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;

public abstract class FingerprintViewFactory {
    public static FingerprintUi createView() {
        switch (GDFingerprintAuthenticationManager.getInstance().getConfiguration().getEmmType()) {
            case 2:
                return new BiometricAuthController();
            case 1:
            default:
                return new LegacyFingerprintController();
        }
    }
}
