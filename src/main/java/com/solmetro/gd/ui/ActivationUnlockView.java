/*
 * Reuses UnlockView's password unlock in its own layout and adds the requesting application's
 * name, the request details and a cancel button. The unlock button and the password handling come
 * from UnlockView.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.ActivationUnlockUI;
import com.solmetro.gd.ui_control.UiController;

/**
 * Another application asks this one to approve its activation (or its certificate request): the
 * user approves with the password, or denies.
 */
public final class ActivationUnlockView extends UnlockView {

    public ActivationUnlockView(Context context, UiController controller, ActivationUnlockUI ui) {
        super(context, controller, ui, R.layout.bbd_activation_login_view);
        setText(R.id.reqAppNameText, ui.getTitleText());
        setText(R.id.details, ui.getBody());
        bindButton(R.id.gd_cancel_button1, UiMessage.MSG_UI_CANCEL);
    }
}
