/*
 * Backs the provisioning screen by handling start-provisioning and cancel messages and keeping the
 * credentials of the last accepted attempt. A start message clears the status chain and asks the
 * provision manager to begin with the message's username and password. On failure it dispatches a
 * localized error status to this screen and stores nothing; on success it clears the chain again
 * and records the credentials. Cancel goes either to activation cancel for this handle or to
 * CancelHandler, depending on whether the button is enabled. Title and message are localization
 * keys chosen at construction and looked up on each call.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.StatusBuilder;
import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.messages.ProvisionMsg;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEProvisionManager;
import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.CancelHandler;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.ProvisionView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;
import com.solmetro.gd.utils.GDLocalizer;

public final class ProvisionActivation extends ComponentUI {

    private String userName = null;

    private String password = null;

    private String detail = null;

    /**
     * Java runs these initializers after the ComponentUI constructor returns, so the helper is
     * handed an object whose base part is already set up.
     */
    private String titleKey = BBDUILocalizationHelper.getTitleKey(this);

    private String messageKey = BBDUILocalizationHelper.getMessageKey(this);

    public ProvisionActivation(long handle) {
        super(UiScreen.UI_PROVISION, handle);
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        return new ProvisionView(context, controller, this);
    }

    @Override
    public final void onMessage(UiMessage uiMessage, Object o) {
        GDLog.log(16, "ActivationUI.onMessage IN: " + uiMessage + "\n");
        switch (uiMessage) {
            case MSG_UI_START_PROVISIONING:
                // The payload must be a ProvisionMsg; any other type makes this cast throw
                // ClassCastException.
                startProvisioning((ProvisionMsg) o);
                break;
            case MSG_UI_CANCEL:
                handleCancel();
                break;
            default:
                super.onMessage(uiMessage, o);
        }
    }

    private void handleCancel() {
        // With the button enabled, the chain is cleared and activation is cancelled for this
        // handle. Otherwise CancelHandler is prepared and then asked to cancel, in that order.
        if (isButtonEnabled()) {
            clearChain();
            BBDUIHelper.cancelActivation(getNativeHandle());
        } else {
            CancelHandler.prepareCancel();
            CancelHandler.cancel();
        }
    }

    public final String getUserName() {
        return userName;
    }

    public final String getPassword() {
        return password;
    }

    public final void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public final String getMessage() {
        return GDLocalizer.getLocalizedString(messageKey);
    }

    public final String getTitle() {
        return GDLocalizer.getLocalizedString(titleKey);
    }

    private void startProvisioning(ProvisionMsg msg) {
        clearChain();
        // The chain is cleared before the attempt, so a failure status below starts a fresh chain.
        if (!GDEProvisionManager.getInstance().startProvision(getNativeHandle(), msg.username, msg.password).isSuccess()) {
            final String msgLabel = BBDUILocalizationHelper.getErrorKey(this);

            StatusResult result = new StatusBuilder(StateCode.INITIAL)
                    .withSuccess(false)
                    .withMessage(BBDUILocalizationHelper.getErrorTitle())
                    .withDetail(GDLocalizer.getLocalizedString(msgLabel))
                    .withoutCallback()
                    .build();

            // The early return skips setCredentials, so a failed attempt leaves any earlier
            // credentials in place.
            StateDispatcher.dispatch(result, this);
            return;
        }

        // The chain is cleared a second time, after a successful start, before the credentials are
        // stored.
        clearChain();
        setCredentials(msg.username, msg.password);
    }
}
