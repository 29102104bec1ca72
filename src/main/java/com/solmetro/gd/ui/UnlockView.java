package com.solmetro.gd.ui;

import android.content.Context;
import android.widget.EditText;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.UnlockUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Unlock with the password. The field is emptied once the password is sent.
 */
public final class UnlockView extends BaseView {

    private final EditText passwordField;

    public UnlockView(Context context, UiController controller, UnlockUI ui) {
        super(context, controller, ui, R.layout.bbd_login_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        passwordField = findViewById(R.id.COM_GOOD_GD_LOGIN_VIEW_PASSWORD_FIELD);
        bindButton(R.id.gd_unlock_button, UiMessage.MSG_UI_LOGIN_REQUEST);
    }

    @Override
    protected void onButton(UiMessage message) {
        char[] password = passwordField.getText().toString().toCharArray();
        passwordField.setText("");
        send(message, new LoginMsg(password));
    }
}
