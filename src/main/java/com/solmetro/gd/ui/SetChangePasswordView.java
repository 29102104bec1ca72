/*
 * Collects the new password, its confirmation and, for a change, the old password, and sends them
 * to the controller as char arrays. The rules text is the static list of password rules, one rule
 * per line. The fields are emptied as soon as their contents are copied, before the message
 * leaves.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.SetChangePasswordBaseUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Set or change the password, with the rules it must meet. The old password is asked for only
 * when it is a change, and the cancel button shows only when the change is optional.
 */
public final class SetChangePasswordView extends BaseView {

    private final EditText oldField;
    private final EditText newField;
    private final EditText confirmField;

    public SetChangePasswordView(Context context, UiController controller, SetChangePasswordBaseUI ui) {
        super(context, controller, ui, R.layout.bbd_set_password_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        setText(R.id.userInstructionText, TextUtils.join("\n", SetChangePasswordBaseUI.getPasswordRules()));
        oldField = findViewById(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT);
        newField = findViewById(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_NEW_PWD_EDIT);
        confirmField = findViewById(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_CONFIRM_PWD_EDIT);
        // When hidden, the old field still exists and is still read; it gives an empty array
        // unless text was put in it.
        oldField.setVisibility(ui.isPasswordChange() ? View.VISIBLE : View.GONE);
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_SET_NEW_PASSWORD);
        bindButton(R.id.gd_cancel_button1, UiMessage.MSG_UI_CANCEL_SET_PASSWORD)
                .setVisibility(ui.isOptional() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onButton(UiMessage message) {
        if (message == UiMessage.MSG_UI_SET_NEW_PASSWORD) {
            // The request is built before the fields are cleared, since clearing them first would
            // send empty arrays; its order is new, old, confirm.
            RemoteUnlockRequest request = new RemoteUnlockRequest(chars(newField), chars(oldField), chars(confirmField));
            oldField.setText("");
            newField.setText("");
            confirmField.setText("");
            send(message, request);
        } else {
            // Cancel and any other message go out with no payload.
            super.onButton(message);
        }
    }

    private static char[] chars(EditText field) {
        return field.getText().toString().toCharArray();
    }
}
