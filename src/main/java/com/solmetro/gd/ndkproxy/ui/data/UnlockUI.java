/*
 * Drives the plain unlock screen. Login requests from the view go to the password-unlock handler
 * together with this screen's native handle, and every other message goes to the base class. When
 * the screen becomes active it publishes the UNLOCK_SCREEN status as active through the state
 * dispatcher. When it pauses, it publishes that status as inactive, after the base class has done
 * its own pause work.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.UnlockView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class UnlockUI extends ComponentUI
{
    public UnlockUI(long id)
    {
        super(UiScreen.UI_UNLOCK, id);
    }

    @Override
    public final BaseView createView(Context context, UiController controller)
    {
        return new UnlockView(context, controller, this);
    }

    @Override
    public final void onMessage(UiMessage message, Object data)
    {
        // Logs every message, including ones forwarded to the base class.
        GDLog.log(16, "UnlockUI.onMessage IN: " + message + "\n");
        switch (message)
        {
            case MSG_UI_LOGIN_REQUEST:
                // Data for this message must be a LoginMsg or null; an object of any other type
                // throws ClassCastException at the cast.
                handleLoginRequest((LoginMsg) data);
                break;
            default:
                super.onMessage(message, data);
        }
    }
    
    @Override
    public final void onActive()
    {
        super.onActive();
        // Uses the same UNLOCK_SCREEN status as ActivationUnlockUI, so either screen's visibility
        // sets it. onPaused clears it again.
        sendUnlockState(true);
    }

    @Override
    public final void onPaused()
    {
        // The base class pauses first, and only then is the inactive status sent.
        super.onPaused();
        sendUnlockState(false);
    }

    /**
     * Each call builds a new UNLOCK_SCREEN status with its active flag set to the argument and
     * dispatches it at once.
     */
    private static void sendUnlockState(boolean unlocked)
    {
        StateDispatcher.dispatch(new StatusBuilder(StateCode.UNLOCK_SCREEN)
                .setActive(unlocked).build());
    }
    
    private void handleLoginRequest(LoginMsg loginData)
    {
        // The native handle lets the unlock handler address this screen when it answers.
        GDEPasswordUnlock.getInstance().handleClientUnlockRequest(getNativeHandle(), loginData);
    }
}
