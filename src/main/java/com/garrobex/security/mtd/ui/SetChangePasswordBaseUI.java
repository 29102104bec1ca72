/*
 * Base for set-password and change-password screens, always drawn by SetChangePasswordView, with
 * subclasses stating whether the step is optional and whether it is a change. onMessage intercepts
 * the cancel and new-password messages and passes everything else to BaseUI. A new password goes
 * to GDEPasswordChanger together with this screen's native handle. The outcome is dispatched
 * through StateDispatcher as a PASSWORD_CHANGE status with this screen as the source.
 */
package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordChanger;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.SetChangePasswordView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;
import com.solmetro.gd.utils.GDLocalizer;

import java.util.List;

public abstract class SetChangePasswordBaseUI extends ComponentUI {

    public SetChangePasswordBaseUI( UiScreen type, long uiData )
    {
        super( type, uiData );
    }
    
    @Override
    public final BaseView createView( Context context, UiController uiHandler ) {
            return new SetChangePasswordView( context, uiHandler, this );
    }

    public abstract boolean isOptional();
    
    public abstract boolean isPasswordChange();

    public static List<String> getPasswordRules() {
        return GDEPasswordChanger.getInstance().getPasswordRules();
    }

    public static boolean isAuthenticated() {
        GDAuthManager.getInstance();
        return GDAuthManager.isAuthenticated();
    }

    @Override
    public final void onMessage( UiMessage message, Object payload ) {
        switch ( message ) {
            // cancel() runs the native cancel here. BaseUI's switch has no case for this message,
            // so the super call only logs it.
            case MSG_UI_CANCEL_SET_PASSWORD:
                cancel();
                super.onMessage( message, payload );
                break;
            // Any other payload, including null, is logged and dropped, and no status is
            // dispatched.
            case MSG_UI_SET_NEW_PASSWORD:
                if ( payload instanceof RemoteUnlockRequest ) {
                    setNewPassword( (RemoteUnlockRequest) payload );
                } else {
                    GDLog.logMessage( 13, "SetChangePasswordBaseUI.setNewPassword: message from UI has invalid payload, ignoring.\n" );
                }
                break;
            default:
                // Handles generic OK, cancel, help and bottom-button messages through BaseUI.
                super.onMessage( message, payload );
        }
    }

    /**
     * On success, only the success flag is dispatched. On failure, the status carries the
     * localized error title as its message and the localized error text as its detail.
     */
    private void setNewPassword( RemoteUnlockRequest details ) {
        UIDataResult result = GDEPasswordChanger.getInstance().changePassword( this.getNativeHandle(), details );
        if ( result.isSuccess() ) {
            StateDispatcher.dispatch( new StatusBuilder( StateCode.PASSWORD_CHANGE ).withSuccess( true ).build(), this );
        } else {
            String errorMessage = GDLocalizer.getLocalizedString( result.mErrorMessage );
            // Every "[time]" placeholder in the localized text is replaced with the string from
            // getTimeRemaining, so "try again in [time]" gains the remaining wait.
            if ( errorMessage.contains( "[time]" ) ) {
                String timeRemaining = GDEPasswordChanger.getTimeRemaining();
                errorMessage = errorMessage.replace( "[time]", timeRemaining );
            }
            StateDispatcher.dispatch( new StatusBuilder( StateCode.PASSWORD_CHANGE ).withSuccess( false )
                            .withMessage( BBDUILocalizationHelper.getErrorTitle() ).withDetail( errorMessage ).build(), this );
        }
    }
}
