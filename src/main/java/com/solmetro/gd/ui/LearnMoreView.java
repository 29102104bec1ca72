/*
 * Shows a help page's title, localised through GDLocalizer, and its help address as plain text,
 * with an OK button that sends the OK message. The address is only displayed; nothing opens it.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.LearnMoreUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;
import com.solmetro.gd.utils.GDLocalizer;

/**
 * A help page: its title and the address where it is found.
 */
public final class LearnMoreView extends BaseView {

    public LearnMoreView(Context context, UiController controller, LearnMoreUI ui) {
        super(context, controller, ui, R.layout.bbd_learn_more_view);
        setText(R.id.gd_learn_more_title, GDLocalizer.getLocalizedString(ui.getLearnMoreTitle()));
        setText(R.id.gd_learn_more_details, ui.getHelpUrl());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
    }
}
