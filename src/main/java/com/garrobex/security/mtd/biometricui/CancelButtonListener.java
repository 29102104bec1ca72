/*
 * Turns a click on a biometric dialog's cancel button into a cancel message for the UI object
 * registered under that dialog's handle, resolving the handle through UiRegistry at click time.
 * matches lets callers tell whether two listeners belong to the same dialog.
 */
package com.garrobex.security.mtd.biometricui;

import android.content.DialogInterface;

import com.garrobex.security.mtd.biometrics.PromptResultListener;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Listens to cancel button click events in UI.
 */
public final class CancelButtonListener extends PromptResultListener {
    private UiScreen dialogHandle;

    public CancelButtonListener(final UiScreen p_dialogHandle) {
        dialogHandle = p_dialogHandle;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final UiRegistry router = UiRegistry.getInstance();
        // Looked up on each click rather than cached, so a UI that is no longer in the registry
        // gives null and the click is only logged.
        final BaseUI ui = router.get(dialogHandle);
        if(ui != null) {
            StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL);
        }
        else {
            final String format = "Biometrics: cannot send cancel to the dead object\n";
            GDLog.log(13, format);
        }
    }

    @Override
    public final boolean matches(final PromptResultListener other) {
        if(other instanceof CancelButtonListener) {
            final CancelButtonListener button = (CancelButtonListener) other;
            // Reference comparison: listeners match only when they hold the very same handle
            // object, not merely an equal one.
            return dialogHandle == button.dialogHandle;
        }
        return false;
    }
}
