/*
 * Shows a fingerprint prompt and switches it between error, success and reset states by posting
 * work to one Handler created on the constructing thread. startAuthentication posts the first
 * show, each status method posts an immediate change plus a delayed follow-up, and stop and cancel
 * empty the queue before closing the dialog. Every posted runnable shares the one DialogPresenter,
 * so status calls belong after startAuthentication has shown it.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.solmetro.gd.utils.GDLocalizer;

import java.lang.ref.WeakReference;

/**
 * Drives a DialogPresenter. Every presenter update is posted through one handler, so
 * stop and cancel can drop pending updates.
 */
public final class FingerprintController {


    private WeakReference<Context> contextRef;

    private Handler handler;

    private FingerprintDialogConfig dialogConfig;

    private DialogPresenter stateHandler;

    /**
     * The context must be an Activity or the cast throws ClassCastException, and the no-argument
     * Handler binds to this thread's Looper, so construct it on a Looper thread such as the main
     * thread.
     */
    public FingerprintController(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        stateHandler = new DialogPresenter();
        stateHandler.setActivity((Activity) context);
        handler = new Handler();
    }

    public final void setDialogConfig(FingerprintDialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    /**
     * The listener is written into the config object itself, so a config passed to setDialogConfig
     * is modified; a call while the dialog is already showing does nothing.
     */
    public final void startAuthentication(View.OnClickListener primaryListener) {
        if (stateHandler != null  && stateHandler.isShowing()){
            return;
        }
        if (dialogConfig == null){
            dialogConfig = FingerprintDialogFactory.activateFingerprintDialog();
        }
        dialogConfig.setPrimaryListener(primaryListener);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                stateHandler.setConfig(dialogConfig);
                stateHandler.show();
            }
        });
    }


    public final void stopAuthentication() {
        handler.removeCallbacksAndMessages(null);
        stateHandler.dismiss();
    }
    public final void cancelAuthentication() {
        handler.removeCallbacksAndMessages(null);
        stateHandler.cancel();
    }


    /**
     * Example: the error text appears on the next handler turn and reset runs 1500 ms later,
     * unless stop or cancel clears the queue first.
     */
    public final void showNotRecognized() {
        if (stateHandler != null  && stateHandler.isShowing() == false){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                stateHandler.showError(GDLocalizer.getLocalizedString("Fingerprint is not recognized dialog message"));
            }
        });

        handler.postDelayed(new Runnable() {
            public final void run() {
                stateHandler.reset();
            }
        }, 1500);
    }

    /**
     * Same timing as showNotRecognized; message must be non-null because toString runs when the
     * post executes.
     */
    public final void showError(final CharSequence message) {
        if (stateHandler != null  && stateHandler.isShowing() == false){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                stateHandler.showError(message.toString());
            }
        });

        handler.postDelayed(new Runnable() {
            public final void run() {
                stateHandler.reset();
            }
        }, 1500);
    }

    /**
     * Clearing the queue first drops a pending 1500 ms reset from an earlier error so it cannot
     * overwrite the success state; 1000 ms later the dialog is cancelled.
     */
    public final void showMessage(final String message) {
        if (stateHandler != null  && stateHandler.isShowing() == false){
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                stateHandler.showSuccess(message);
            }
        });

        handler.postDelayed(new Runnable() {
            public final void run() {
                cancelAuthentication();
            }
        }, 1000);
    }
}
