/*
 * Shows the UI's title and a disclaimer text that comes from a static source shared by all
 * DisclaimerUI instances, with OK and cancel bound to their messages. When the UI is not
 * cancelable, cancel is gone from the layout and accepting is the only way on.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.View;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.DisclaimerUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The enterprise disclaimer, to accept, or to decline where the screen may be cancelled.
 */
public final class DisclaimerView extends BaseView {

    public DisclaimerView(Context context, UiController controller, DisclaimerUI ui) {
        super(context, controller, ui, R.layout.bbd_disclaimer_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.gd_disclaimer_text, DisclaimerUI.getDisclaimerText());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
        bindButton(R.id.gd_cancel_button1, UiMessage.MSG_UI_CANCEL)
                .setVisibility(ui.isCancelable() ? View.VISIBLE : View.GONE);
    }
}
