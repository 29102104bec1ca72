/*
 * Drives the biometric unlock screen by wiring a fingerprint UI to a login dialog, an
 * authenticator ticket and this object as callback, then checking whether biometric unlock may
 * proceed. A match reported through onDone or onData goes to finishUnlock. On success it releases
 * the fingerprint UI, submits the matching biometry for this screen's native handle and sends an
 * activation request to the registered activation-unlock screen. On failure it dispatches a
 * localized failure status to that screen and closes this one. Cancel and disallowed-biometry
 * messages pause the fingerprint UI and close the screen. The authenticator field is the state
 * shared between the setup path and later retries.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.app.Activity;

import com.garrobex.security.mtd.compliance.ActivityPauseHandler;
import com.garrobex.security.mtd.fingerprint.FingerprintCallbackHolder;
import com.garrobex.security.mtd.fingerprint.FingerprintConfig;
import com.garrobex.security.mtd.fingerprint.FingerprintDialogConfig;
import com.garrobex.security.mtd.fingerprint.FingerprintDialogFactory;
import com.garrobex.security.mtd.fingerprint.FingerprintUi;
import com.garrobex.security.mtd.fingerprint.FingerprintViewFactory;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ndkproxy.GDActivitySupport;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

public final class BiometricUnlock extends ActivityPauseHandler implements FingerprintCallbackHolder.FingerprintCallback {

    /**
     * Built once per instance by the factory and reused by every lifecycle method and callback
     * below.
     */
    private FingerprintUi fingerprintManager = FingerprintViewFactory.createView();

    public BiometricUnlock(long handle) {
        super(UiScreen.UI_ACTIVATION_UNLOCK_BIOMETRIC, handle);
    }

    @Override
    public final boolean setActivityState(Activity activity) {
        // The fingerprint UI is started with the activity and dialog config before its config and
        // callback are set. This object is registered as the callback last.
        final FingerprintDialogConfig loginConfig = FingerprintDialogFactory.loginDialog();
        fingerprintManager.setErrorListener((BaseUI) this);
        fingerprintManager.start(activity, loginConfig);
        fingerprintManager.setConfig(createAuthenticator());
        fingerprintManager.setCallback(this);

        // The caller gets attemptBiometricUnlock's answer, so a false return here means the screen
        // has already been asked to close.
        return attemptBiometricUnlock();
    }

    @Override
    public final void onMessage(UiMessage message, Object data) {
        switch (message) {
            case MSG_SHOW_FINGERPRINT_DIALOG:
                // A retry reuses the authenticator stored by the last setActivityState instead of
                // fetching a new ticket.
                attemptBiometricUnlock();
                break;
            case MSG_BIOMETRY_TYPE_NOT_ALLOWED:
            case MSG_UI_CANCEL:
                // The fingerprint UI is paused before the native screen is closed.
                fingerprintManager.pause();
                CoreUI.closeUI(getNativeHandle());
                break;
            default:
                super.onMessage(message, data);
        }
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        fingerprintManager.stop();
        fingerprintManager.resume();
    }

    @Override
    public final void onDestroyed() {
        super.onDestroyed();
        fingerprintManager.pause();
    }

    private FingerprintConfig authenticator;

    private FingerprintConfig getAuthenticator() {
        return authenticator;
    }

    /**
     * Fetches a new ticket from the manager on each call and overwrites the stored one. The
     * argument is true when the application is not in the foreground.
     */
    private FingerprintConfig createAuthenticator() {
        authenticator = GDFingerprintAuthenticationManager.getInstance().getTicket(!GDActivitySupport.isInForeground());
        return authenticator;
    }

    /**
     * Requires setActivityState to have run, since only createAuthenticator sets authenticator.
     * Returns true only when device password settings are unchanged, the authenticator is in the
     * FINGERPRINT state and the fingerprint UI is available. Every false result closes this screen.
     */
    private boolean attemptBiometricUnlock() {
        // Re-applies the stored authenticator so that a retry works on the same ticket as the
        // first attempt.
        fingerprintManager.setConfig(getAuthenticator());

        boolean result = false;

        // Changed device password settings take priority: the screen closes before the
        // authenticator's state is even looked at.
        if (GDFingerprintAuthenticationManager.getInstance().hasDevicePasswordSettingsChanged()) {
            CoreUI.closeUI(getNativeHandle());
            result = false;
        } else {
            if (authenticator.getState() == FingerprintConfig.State.FINGERPRINT) {
                result = fingerprintManager.isAvailable();
            } else {
                // Outside the FINGERPRINT state the UI is stopped and result stays false, so the
                // check below closes the screen.
                fingerprintManager.stop();
            }

            if (!result) {
                CoreUI.closeUI(getNativeHandle());
            }
        }

        return result;
    }

    /**
     * This variant asks the manager whether the match alone unlocks; the byte variant below
     * verifies the returned bytes instead.
     */
    @Override
    public final void onDone() {
        finishUnlock(GDFingerprintAuthenticationManager.getInstance().validateFingerprint());
    }

    /**
     * These callbacks do nothing; only onDone and onData reach finishUnlock.
     */
    @Override
    public final void onStop() {

    }

    @Override
    public final void onTimeout() {

    }

    @Override
    public final void onData(byte[] bytes) {
        // The raw bytes from the fingerprint UI go to validateFingerprintData. Its boolean takes
        // the same success or failure path as onDone.
        finishUnlock(GDFingerprintAuthenticationManager.getInstance().validateFingerprintData(bytes));
    }

    @Override
    public final void onCryptoFailure(GeneralSecurityException e, boolean b) {
    }

    @Override
    public final void onHelpMessage(int i, CharSequence charSequence) {

    }

    @Override
    public final void onLockout() {

    }

    @Override
    public final void onAuthError(int errorCode, CharSequence errorString) {
    }

    private void finishUnlock(boolean success) {
        // Both outcomes target the activation-unlock screen fetched here, not this biometric
        // screen.
        BaseUI ui = UiRegistry.getInstance().get(UiScreen.UI_ACTIVATION_UNLOCK);

        if (success) {
            // The fingerprint UI is released before the biometry is submitted and the activation
            // request is sent.
            fingerprintManager.release();
            GDEPasswordUnlock.getInstance().submitMatchingBiometry(getNativeHandle());
            StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_ACTIVATION_REQUEST);
        } else {
            StatusResult result = new StatusBuilder(StateCode.ACTIVE)
                    .withSuccess(false)
                    .withMessage(GDLocalizer.getLocalizedString("Unlock Failure"))
                    .withDetail(GDLocalizer.getLocalizedString("The fingerprint failed to unlock the application. Unlock with password then disable and re-enable fingerprint unlock to reset this feature"))
                    .build();

            StateDispatcher.dispatch(result, ui);
            // This screen closes only after the failure status has been dispatched to the screen
            // looked up above.
            CoreUI.closeUI(getNativeHandle());
        }
    }
}
