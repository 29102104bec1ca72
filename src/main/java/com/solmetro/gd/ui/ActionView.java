/*
 * Fills the progress layout with the UI's title and step text, and binds its single button, which
 * sends the bottom-button message. The button stays in the layout but is gone, taking no space,
 * unless the UI enables the action.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.View;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.ActionBaseUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Progress of a long native step (activation, migration), with its bottom action where the UI
 * offers one.
 */
public final class ActionView extends BaseView {

    public ActionView(Context context, UiController controller, ActionBaseUI ui) {
        super(context, controller, ui, R.layout.gde_provision_progress_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.COM_GOOD_GD_PROVISION_STEPS, ui.getMessage());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_BOTTOM_BUTTON)
                .setVisibility(ui.isActionEnabled() ? View.VISIBLE : View.GONE);
    }
}
