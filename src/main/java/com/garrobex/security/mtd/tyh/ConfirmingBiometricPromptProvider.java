package com.garrobex.security.mtd.tyh;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import com.garrobex.security.mtd.biometrics.PromptConfig;

/**
 * A BiometricPromptProvider which requires the user to explicitly confirm the match
 * and does not allow the device credential.
 */
public final class ConfirmingBiometricPromptProvider extends BiometricPromptProvider {

    /**
     * Runs the base builder first so these two settings are applied on top of the title,
     * description and negative button. The method is final, so no subclass can change this.
     */
    @Override
    protected final BiometricPrompt.Builder createBuilder(Context context, PromptConfig settings) {
        BiometricPrompt.Builder builder = super.createBuilder(context, settings);
        builder.setConfirmationRequired(true);
        builder.setDeviceCredentialAllowed(false);
        return builder;
    }
}
