/*
 * Waiting screen that inflates the waiting layout and shows the UI's message; it binds no button,
 * so the user cannot send anything from it.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.ui.SimpleUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * A spinner with the screen's message, while the native side works.
 */
public final class SimpleView extends BaseView {

    public SimpleView(Context context, UiController controller, SimpleUI ui) {
        super(context, controller, ui, R.layout.bbd_dialog_waiting_view);
        setText(R.id.info_text, ui.getMessage());
    }
}
