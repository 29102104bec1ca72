/*
 * Reuses the whole biometric unlock flow under the UI_REAUTH_UNLOCK_BIOMETRIC id and changes only
 * the prompt: the caller's title and message replace the default login dialog.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.fingerprint.FingerprintDialogConfig;
import com.garrobex.security.mtd.fingerprint.FingerprintDialogFactory;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Reauthentication for GD BIOMETRY.
 */
public final class ReauthUnlockBiometric extends BiometricUnlockBlock {
    private String titleText;
    private String messageText;

    public ReauthUnlockBiometric(long nativeHandle, String title, String messageText) {
        super(UiScreen.UI_REAUTH_UNLOCK_BIOMETRIC, nativeHandle);
        this.titleText = title;
        this.messageText = messageText;
    }

    @Override
    protected final FingerprintDialogConfig buildPrompt() {
        // Called from the inherited setActivityState, so the stored texts are read each time an
        // activity attaches; the cancel label is the fixed string CANCEL.
        return FingerprintDialogFactory.create(titleText, messageText, "CANCEL");
    }
}
