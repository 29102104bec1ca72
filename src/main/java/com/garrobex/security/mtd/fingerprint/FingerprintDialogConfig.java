/*
 * Holds the texts, optional icon name and click listeners that FingerprintDialog reads when
 * binding its view; the title, message and button texts are passed through GDLocalizer there.
 */
package com.garrobex.security.mtd.fingerprint;

import android.view.View;

public final class FingerprintDialogConfig {

    private String title;

    private String message;

    private String primaryText;

    private String cancelText;

    private String icon;

    private View.OnClickListener primaryListener;

    private View.OnClickListener secondaryListener;

    /**
     * A null cancelText makes the dialog show a single button carrying the primary text and
     * listener.
     */
    public FingerprintDialogConfig(String title, String message, String primaryText, String cancelText) {
        this.title = title;
        this.message = message;
        this.primaryText = primaryText;
        this.cancelText = cancelText;
    }

    // the byte parameter only distinguishes this overload; its value is not used
    public FingerprintDialogConfig(String title, String message, String primaryText, String icon, byte ignored) {
        // Delegating with a null cancel text gives the single-button layout unless setCancelText
        // is called later.
        this(title, message, primaryText, null);
        // A non-null icon keeps the dialog's icon frame visible on show.
        this.icon = icon;
    }

    public final String getTitle() {
        return title;
    }

    public final String getMessage() {
        return message;
    }

    public final String getPrimaryText() {
        return primaryText;
    }

    public final String getCancelText() {
        return cancelText;
    }

    public final String getIcon() {
        return icon;
    }

    public final View.OnClickListener getPrimaryListener() {
        return primaryListener;
    }

    /**
     * Neither constructor sets listeners; FingerprintController.startAuthentication sets the
     * primary one before each show.
     */
    public final void setPrimaryListener(View.OnClickListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    public final View.OnClickListener getSecondaryListener() {
        return secondaryListener;
    }

    public final void setSecondaryListener(View.OnClickListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }
    public final void setCancelText(String text) {
        this.cancelText = text;
    }
}
