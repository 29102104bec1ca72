/*
 * Sends the typed password to the controller as a login request, and subclasses reuse the same
 * field and button in their own layouts. Any other button goes through the base class with no
 * payload.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.widget.EditText;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.UnlockUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Unlock with the password. The field is emptied once the password is sent.
 */
public class UnlockView extends BaseView {

    private final EditText passwordField;

    public UnlockView(Context context, UiController controller, UnlockUI ui) {
        this(context, controller, ui, R.layout.bbd_login_view);
    }

    /**
     * For the screens that ask for the password with more on them, in a layout of their own.
     */
    protected UnlockView(Context context, UiController controller, BaseUI ui, int layout) {
        // A layout passed here must contain the title, info text, password field and unlock button
        // ids, because all four are looked up.
        super(context, controller, ui, layout);
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        passwordField = findViewById(R.id.COM_GOOD_GD_LOGIN_VIEW_PASSWORD_FIELD);
        bindButton(R.id.gd_unlock_button, UiMessage.MSG_UI_LOGIN_REQUEST);
    }

    @Override
    protected void onButton(UiMessage message) {
        if (message != UiMessage.MSG_UI_LOGIN_REQUEST) {
            super.onButton(message);
            return;
        }
        // The password is copied before the field is cleared; in the other order, the message
        // would carry an empty array.
        char[] password = passwordField.getText().toString().toCharArray();
        passwordField.setText("");
        send(message, new LoginMsg(password));
    }
}
