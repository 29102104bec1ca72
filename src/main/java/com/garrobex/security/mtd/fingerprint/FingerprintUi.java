/*
 * Contract for a fingerprint or biometric prompt: lifecycle calls start, stop, pause, resume and
 * release, availability checks, and setters for config, callbacks and error reporting. The two
 * setCallback overloads differ only by parameter type.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.content.Context;

import com.garrobex.security.mtd.ui.BaseUI;

public interface FingerprintUi {

    void start(Activity activity, FingerprintDialogConfig dialogConfig);

    void stop();

    boolean isRunning();

    boolean canStart(Context context, FingerprintDialogConfig dialogConfig);

    void pause();

    void resume();

    void release();

    boolean isAvailable();

    void setCallback(FingerprintCallbackHolder.FingerprintCallback callback);

    void setConfig(FingerprintConfig config);

    void setCallback(FingerprintListenerHolder.FingerprintListener listener);

    void setErrorListener(BaseUI baseUi);
}
