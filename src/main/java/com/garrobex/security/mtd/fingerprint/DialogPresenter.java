/*
 * Presents a FingerprintDialog inside an AlertDialog that cannot be cancelled, and keeps the
 * activity, config and texts between shows. prepare, or setActivity with setConfig, supplies what
 * show needs. show builds a new FingerprintDialog each time and wraps the config so that every
 * button first dismisses the alert and then calls the caller's listener. showError, showSuccess
 * and reset act only while the alert is showing. dismiss and cancel drop the alert, so the next
 * show builds a new one.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Shows a FingerprintDialog, for its config, in an alert dialog over the activity it is given. Its
 * buttons close it before they do what the config says.
 */
public final class DialogPresenter {

    private Activity activity;
    private FingerprintDialogConfig config;
    private FingerprintDialog fingerprintDialog;
    private AlertDialog dialog;
    private String title;
    private String message;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(FingerprintDialogConfig config) {
        this.config = config;
        // A new config clears the texts set for the previous one, so setText has to come after
        // setConfig to take effect.
        title = null;
        message = null;
    }

    public void prepare(Activity activity, FingerprintDialogConfig config) {
        setActivity(activity);
        setConfig(config);
    }

    /**
     * The texts to show instead of the config's, as an error, with no icon.
     */
    public void setText(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Shows the config's dialog over this activity, if there is a config.
     */
    public void show(Activity activity) {
        setActivity(activity);
        show();
    }

    /**
     * Shows the config's dialog, unless there is no config or no activity, or it shows already.
     */
    public void show() {
        if (config == null || activity == null || isShowing()) {
            return;
        }
        fingerprintDialog = new FingerprintDialog(activity);
        // When FingerprintDialog.show returns false, no alert is created and isShowing stays
        // false.
        if (!fingerprintDialog.show(closing(config))) {
            return;
        }
        // Either text alone is enough; the one not set is passed as null.
        if (title != null || message != null) {
            fingerprintDialog.showErrorWithText(title, message);
        }
        // Not cancelable, so the back key and outside touches leave it open; only the buttons,
        // dismiss and cancel close it.
        dialog = new AlertDialog.Builder(activity).setView(fingerprintDialog.getView()).setCancelable(false).show();
    }

    /**
     * Copies the config field by field, always with 0 as the last constructor argument, and wraps
     * both listeners. The caller's config object is left unchanged.
     */
    private FingerprintDialogConfig closing(FingerprintDialogConfig shown) {
        FingerprintDialogConfig copy = new FingerprintDialogConfig(shown.getTitle(), shown.getMessage(),
                shown.getPrimaryText(), shown.getIcon(), (byte) 0);
        copy.setCancelText(shown.getCancelText());
        copy.setPrimaryListener(closing(shown.getPrimaryListener()));
        copy.setSecondaryListener(closing(shown.getSecondaryListener()));
        return copy;
    }

    private View.OnClickListener closing(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is dismissed first, so it is already gone when the listener runs. A
                // listener that calls show again therefore gets a new alert instead of being
                // stopped by isShowing.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Goes through the alert's cancel path instead of dismiss; both clear the reference.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    public void showError(String text) {
        if (isShowing()) {
            fingerprintDialog.showError(text);
        }
    }

    public void showSuccess(String text) {
        if (isShowing()) {
            fingerprintDialog.showSuccess(text);
        }
    }

    public void reset() {
        if (isShowing()) {
            fingerprintDialog.reset();
        }
    }
}
