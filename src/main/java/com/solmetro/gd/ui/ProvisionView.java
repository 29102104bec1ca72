/*
 * Gathers a user id and an access key split across three PIN boxes, and sends both when the user
 * starts activation. The boxes and the user field report edits through PinBoxController, and every
 * report recomputes whether the activation button is enabled. A prefilled user name is set after
 * the button is bound, and a final check sets the button's initial state.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garrobex.security.mtd.messages.ProvisionMsg;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.ProvisionActivation;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui.base_ui.GDPinBoxView;
import com.solmetro.gd.ui.base_ui.PinBoxController;
import com.solmetro.gd.ui_control.UiController;

/**
 * Activation: the user id and the access key, typed into three boxes of five characters. The
 * activation button is enabled once both are complete.
 */
public final class ProvisionView extends BaseView implements PinBoxController {

    /**
     * Key length the button needs, three boxes of five characters; 14 typed characters leave it
     * disabled.
     */
    private static final int KEY_LENGTH = 15;

    private final EditText userField;
    private final GDPinBoxView[] pinBoxes;
    private final View accessButton;

    public ProvisionView(Context context, UiController controller, ProvisionActivation ui) {
        super(context, controller, ui, R.layout.gde_provision_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        userField = findViewById(R.id.COM_GOOD_GD_EPROV_EMAIL_FIELD);
        pinBoxes = new GDPinBoxView[] { findViewById(R.id.editTextForPin1),
                findViewById(R.id.editTextForPin2), findViewById(R.id.editTextForPin3) };
        for (int i = 0; i < pinBoxes.length; i++) {
            // Each box is linked to the next one; the last box, index 2, gets itself, since min(3,
            // 2) is 2.
            GDPinBoxView next = pinBoxes[Math.min(i + 1, pinBoxes.length - 1)];
            pinBoxes[i].bindWatcher(pinBoxes[0], pinBoxes[i], next, this);
        }
        userField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                notifyTextChanged();
            }
        });
        accessButton = bindButton(R.id.COM_GOOD_GD_EPROV_ACCESS_BUTTON, UiMessage.MSG_UI_START_PROVISIONING);
        bindButton(R.id.COM_GOOD_GD_GDE_PROVISION_VIEW_CANCEL_BUTTON, UiMessage.MSG_UI_CANCEL);
        bindButton(R.id.activationKeyLink, UiMessage.MSG_UI_HELP);
        // This comes after bindButton because setText fires the watcher, and the watcher's
        // notifyTextChanged uses accessButton.
        if (ui.getUserName() != null) {
            userField.setText(ui.getUserName());
        }
        // Sets the start state: with an empty user field or a short key, the button is disabled.
        notifyTextChanged();
    }

    private String getAccessKey() {
        StringBuilder key = new StringBuilder();
        for (GDPinBoxView box : pinBoxes) {
            key.append(box.getText());
        }
        return key.toString();
    }

    @Override
    protected void onButton(UiMessage message) {
        if (message == UiMessage.MSG_UI_START_PROVISIONING) {
            // The payload carries the trimmed user id and the boxes' texts joined in order and
            // untrimmed; other buttons go through the base class with no payload.
            send(message, new ProvisionMsg(userField.getText().toString().trim(), getAccessKey()));
        } else {
            super.onButton(message);
        }
    }

    @Override
    public void notifyTextChanged() {
        accessButton.setEnabled(userField.getText().toString().trim().length() > 0
                && getAccessKey().length() == KEY_LENGTH);
    }

    /**
     * Typing invalidates the key until the box is done: the button waits for notifyTextChanged.
     */
    @Override
    public void notifyTextChanging() {
        accessButton.setEnabled(false);
    }
}
