/*
 * Shows the no-password notice's title and text from the UI, and binds a single OK button that
 * sends the OK message with no payload; the screen offers no other action.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.NoPasswordNotification;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The notice that the application is used without a password; the user acknowledges it.
 */
public final class NoPasswordNotificationView extends BaseView {

    public NoPasswordNotificationView(Context context, UiController controller, NoPasswordNotification ui) {
        super(context, controller, ui, R.layout.bbd_nopassword_notification_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.COM_GOOD_GD_PASSWORD_REQUIRED_TEXT, ui.getMessage());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
    }
}
