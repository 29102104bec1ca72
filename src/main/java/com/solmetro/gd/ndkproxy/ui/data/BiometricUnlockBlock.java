/*
 * Runs the biometric unlock screen for a native UI handle. When an activity is attached, it opens
 * the fingerprint prompt, fetches a ticket from GDFingerprintAuthenticationManager and decides
 * whether the prompt may stay up. The ticket state and the device change checks either keep the
 * user on the fingerprint sensor or send them to password unlock, by closing this UI and
 * dispatching a status to the UI registered for UI_UNLOCK. Sensor results come back through the
 * FingerprintCallback methods. A match is submitted to GDEPasswordUnlock; a mismatch is reported
 * to the UI_ACTIVATION_UNLOCK screen and this UI closes.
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
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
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

/**
 * Acts as both the error listener and the result callback of its own fingerprint UI, so all sensor
 * outcomes return to this instance.
 */
public class BiometricUnlockBlock extends ActivityPauseHandler implements FingerprintCallbackHolder.FingerprintCallback {
    /**
     * Created once in the constructor and reused on every activity attach, pause and message.
     */
    private FingerprintUi fingerprintUi;
    /**
     * Null until setActivityState fetches it; handleUnlockResult and hasSecurityChanged read its
     * state, so neither may run before that.
     */
    private FingerprintConfig fingerprintTicket;

    public BiometricUnlockBlock(long nativeHandle) {
        // Defaults the screen id to UI_UNLOCK_BIOMETRIC; the reauthentication screen passes its
        // own id through the other constructor.
        this(UiScreen.UI_UNLOCK_BIOMETRIC, nativeHandle);
    }

    public BiometricUnlockBlock(UiScreen clientUiId, long nativeHandle) {
        super(clientUiId, nativeHandle);
        fingerprintUi = FingerprintViewFactory.createView();
    }

    @Override
    public final boolean setActivityState(Activity activity) {
        // buildPrompt is overridable, so a subclass changes the dialog text without changing this
        // flow.
        FingerprintDialogConfig prompt = buildPrompt();
        fingerprintUi.setErrorListener(this);
        fingerprintUi.start(activity, prompt);

        // Pass our fingerprint ticket to the fingerprint ui.
        fingerprintUi.setConfig(startFingerprintTicket());

        // Configure the callback handler for the result of the unlock attempt.
        fingerprintUi.setCallback(this);
        // Must follow the ticket fetch above, since handleUnlockResult reads fingerprintTicket;
        // its answer becomes this method's return value.
        return handleUnlockResult();
    }

    protected FingerprintDialogConfig buildPrompt() {
        // Default prompt is the factory login dialog; ReauthUnlockBiometric replaces it with a
        // caller-supplied title and message.
        return FingerprintDialogFactory.loginDialog();
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        // As BiometricUnlock does: the sensor stops and an open dialog closes while the screen is
        // away.
        fingerprintUi.stop();
        fingerprintUi.resume();
    }

    @Override
    public final void onMessage(UiMessage m, Object param) {
        switch (m) {
            case MSG_SHOW_FINGERPRINT_DIALOG:
                // Re-checks the ticket already held rather than fetching a new one, so
                // setActivityState must have run first.
                handleUnlockResult();
                break;
            case MSG_BIOMETRY_TYPE_NOT_ALLOWED:
                // Reports the refusal to the password unlock screen with LOCKED_OUT, then shares
                // the cancel path so the sensor pauses and this UI closes.
                showFailureMessage("Biometry is not allowed for unlock", StateCode.LOCKED_OUT);
                // falls through
            case MSG_UI_CANCEL:
                fingerprintUi.pause();
                CoreUI.closeUI(getNativeHandle());
                break;
            default:
                // Any other message is left to the base handler.
                super.onMessage(m, param);
                break;
        }
    }

    /**
     * Helper method for determining how to handle the result of a biometric unlock attempt.
     *
     * @return true if the fingerprint UI stays available, otherwise false
     */
    private boolean handleUnlockResult() {
        int state = fingerprintTicket.getState();
        boolean securityChanged = hasSecurityChanged();
        boolean result;

        // Branches are tried in order: password due with no security change, then any security
        // change, then the plain fingerprint state, and everything else stops the sensor. The
        // first two return early because they have already closed the UI and handed off to the
        // password screen.
        if (!securityChanged && state == FingerprintConfig.State.PASSWORD_REQUIRED) {
            // End the UI and let password UI intercept.
            CoreUI.closeUI(getNativeHandle());
            requirePasswordAfterPeriod();

            return false;
        } else if (securityChanged) {
            // Credentials have changed, end the UI and let password UI intercept.
            CoreUI.closeUI(getNativeHandle());
            requirePasswordAfterSettingsChange();

            return false;
        } else if (!isPasswordRequired(state) && !securityChanged && state == FingerprintConfig.State.FINGERPRINT) {
            // The screen stays on the sensor only if the fingerprint UI reports itself available.
            result = fingerprintUi.isAvailable();

            if (!result) {
                GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
                // With no usable sensor the stored fingerprint is reset, and the security check is
                // repeated; if it now reports a change, the password screen is told why.
                manager.resetFingerprint();
                if (hasSecurityChanged()) {
                    requirePasswordAfterSettingsChange();
                }
            }
        } else {
            // Stop the fingerprint UI otherwise.
            fingerprintUi.stop();

            result = false;
        }

        // Closes the UI for the unavailable-sensor case and the fallback branch; the early returns
        // above already closed it themselves.
        if (!result) {
            CoreUI.closeUI(getNativeHandle());
        }
        return result;
    }

    private void requirePasswordAfterPeriod() {
        // Gives the password screen a WAITING status when the ticket says a password is due.
        showFailureMessage("Fingerprint requires password after some period", StateCode.WAITING);
    }

    private void requirePasswordAfterSettingsChange() {
        // Uses CANCELLED when enrolled fingerprints or device password settings have changed.
        showFailureMessage("Fingerprint requires password due settings changes", StateCode.CANCELLED);
    }

    private void showFailureMessage(String message, int stateCode) {
        // Stops the sensor first so it no longer listens once the password screen takes over.
        fingerprintUi.stop();

        // Hand the message over to the password unlock UI.
        BaseUI passwordUnlockUi = UiRegistry.getInstance().get(UiScreen.UI_UNLOCK);
        // The status carries success true and the message as its detail, and is delivered to
        // whichever UI is registered for UI_UNLOCK rather than to this one.
        StateDispatcher.dispatch(new StatusBuilder(stateCode)
                .withSuccess(true)
                .withDetail(message)
                .build(), passwordUnlockUi);
    }

    private static boolean isPasswordRequired(int state) {
        boolean required = state == FingerprintConfig.State.FINGERPRINT || state == FingerprintConfig.State.PASSWORD_REQUIRED;
        // True only for PASSWORD_REQUIRED: that state gives true && true, FINGERPRINT gives true
        // && false, and any other state fails the first test.
        return required && state == FingerprintConfig.State.PASSWORD_REQUIRED;
    }

    private boolean hasSecurityChanged() {
        GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // A change to the device's enrolled fingerprints counts as a security change whatever the
        // ticket state.
        if (manager.hasDeviceFingerprintsChanged()) {
            return true;
        }
        int state = fingerprintTicket.getState();
        // A password settings change counts only when the ticket is not already in
        // SETTINGS_CHANGED; in that state this part returns false.
        return (FingerprintConfig.State.SETTINGS_CHANGED != state) && manager.hasDevicePasswordSettingsChanged();
    }

    private FingerprintConfig startFingerprintTicket() {
        GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // Passes true when GDActivitySupport reports no active activity, and stores the ticket so
        // later checks read the same one.
        this.fingerprintTicket = manager.getTicket(!GDActivitySupport.isActivityActive());
        return this.fingerprintTicket;
    }

    @Override
    public final void onDone() {
        GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // A completed scan is validated by the manager; raw sensor data below is validated the
        // same way, and both feed onFingerprintResult.
        onFingerprintResult(manager.validateFingerprint());
    }

    @Override
    public final void onData(byte[] data) {
        GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        onFingerprintResult(manager.validateFingerprintData(data));
    }

    private void onFingerprintResult(boolean success) {
        GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        if (success) {
            // Stop fingerprint
            fingerprintUi.release();

            GDEPasswordUnlock unlock = GDEPasswordUnlock.getInstance();
            unlock.submitMatchingBiometry(getNativeHandle());
        } else {
            // On a mismatch, a device password settings change takes priority: the password screen
            // gets the CANCELLED status and this UI closes.
            if (manager.hasDevicePasswordSettingsChanged()) {
                // Device password / settings changed, let the next screen intercept.
                requirePasswordAfterSettingsChange();
                CoreUI.closeUI(getNativeHandle());
            } else {
                // Display a failure message to the user.
                BaseUI mainUnlockUI = UiRegistry.getInstance().get(UiScreen.UI_ACTIVATION_UNLOCK);

                String title = GDLocalizer.getLocalizedString("Unlock Failure");
                String detail = GDLocalizer.getLocalizedString("The fingerprint failed to unlock the " +
                        "application. Unlock with password then disable and re-enable " +
                        "fingerprint unlock to reset this feature");
                StateDispatcher.dispatch(new StatusBuilder(StateCode.ACTIVE)
                        .withSuccess(false)
                        .withMessage(title)
                        .withDetail(detail)
                        .build(), mainUnlockUI);

                CoreUI.closeUI(getNativeHandle());
            }
        }
    }

    /**
     * The remaining callbacks are no-ops; only the done and data results take action.
     */
    @Override
    public final void onTimeout() {
    }

    @Override
    public final void onHelpMessage(int messageId, CharSequence helpText) {
    }

    @Override
    public final void onAuthError(int errorCode, CharSequence errText) {
    }

    @Override
    public final void onCryptoFailure(GeneralSecurityException exception, boolean retry) {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onLockout() {
    }
}
