package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.TitledBaseUI;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.ActivationUnlockView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Unlock screen shown during activation. certificateMode picks which native result call the cancel
 * and approve paths report to.
 */
public class ActivationUnlockUI extends TitledBaseUI
{
    private boolean certificateMode;

    private ActivationUnlockUI(long sequence, UiScreen screen, String _title, String _data, boolean certMode)
    {
        super(sequence, screen, _title, _data);
        
        // Both handleCancel and handleActivationRequest branch on this flag.
        certificateMode = certMode;
    }

    public ActivationUnlockUI(long sequence, String _title, String _data, boolean certMode)
    {
        this(sequence, UiScreen.UI_ACTIVATION_UNLOCK, _title, _data, certMode);
    }

    @Override
    public final BaseView createView(Context context, UiController controller)
    {
        return new ActivationUnlockView(context, controller, this);
    }

    @Override
    public final void onMessage(UiMessage message, Object data)
    {
        switch (message)
        {
            // The cast expects a LoginMsg payload. Any other type throws ClassCastException, while
            // a null passes through to GDEPasswordUnlock.
            case MSG_UI_LOGIN_REQUEST:
                handleLoginRequest((LoginMsg) data);
                break;
                
            case MSG_UI_CANCEL:
                handleCancel();
                break;
                
            case MSG_UI_ACTIVATION_REQUEST:
                handleActivationRequest();
                break;
                
            default:
                super.onMessage(message, data);
        }
    }

    @Override
    public final void onActive()
    {
        super.onActive();
        // Marks the unlock screen active while shown. onPaused clears it, so the two calls must stay
        // paired.
        sendUnlockState(true);
    }

    @Override
    public final void onPaused()
    {
        super.onPaused();
        sendUnlockState(false);
    }
    
    private void handleLoginRequest(LoginMsg loginData)
    {
        GDEPasswordUnlock.getInstance().handleClientUnlockRequest(getNativeHandle(), loginData);
    }

    private void handleCancel()
    {
        if (certificateMode)
        {
            // Cancel is reported to native as a denial before the screen is dismissed, so the
            // pending request always gets an answer.
            processCertificateSigningRequestResult(false, getNativeHandle());
        }
        else
        {
            processActivationRequestResult(false, getNativeHandle());
        }
        CoreUI.closeUI(getNativeHandle());
    }

    /**
     * Approval reports the result but does not dismiss; the screen stays until closed by other
     * means.
     */
    private void handleActivationRequest()
    {
        if (certificateMode)
        {
            processCertificateSigningRequestResult(true, getNativeHandle());
        }
        else
        {
            processActivationRequestResult(true, getNativeHandle());
        }
    }

    /**
     * Static because the status concerns the unlock-screen state, not this instance. UnlockUI
     * dispatches the same code.
     */
    private static void sendUnlockState(boolean unlocked)
    {
        StateDispatcher.dispatch(new StatusBuilder(StateCode.UNLOCK_SCREEN)
                .setActive(unlocked).build());
    }
    
    /**
     * Reports the result of the activation request to the native layer.
     *
     * @param approved Denotes whether activation request is approved.
     * @param uiHandle Native UI handle for this screen.
     */
    private static native void processActivationRequestResult(boolean approved, long uiHandle);
    
    
    /**
     * Reports the result of the certificate signing request to the native layer.
     *
     * @param approved Denotes whether certificate signing request is approved.
     * @param uiHandle Native UI handle for this screen.
     */
    private static native void processCertificateSigningRequestResult(boolean approved, long uiHandle);
}
