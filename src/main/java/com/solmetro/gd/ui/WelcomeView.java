/*
 * Shows the UI's title and banner text in the welcome layout, and binds its single OK button,
 * which sends the OK message with no payload. The screen has no other button.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The welcome a new user sees before the activation: the logo, the title and the banner text.
 */
public final class WelcomeView extends BaseView {

    public WelcomeView(Context context, UiController controller, ComponentUI ui) {
        super(context, controller, ui, R.layout.bbd_welcome_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.gd_welcome_banner, ui.getMessage());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
    }
}
