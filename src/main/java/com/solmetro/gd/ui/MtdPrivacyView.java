/*
 * Shows the threat-defence privacy notice's heading and text from the UI, and binds a single OK
 * button that sends the OK message with no payload through the base class.
 */
package com.solmetro.gd.ui;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.MtdPrivacy;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The notice of what the threat defence collects on the device; the user acknowledges it.
 */
public final class MtdPrivacyView extends BaseView {

    public MtdPrivacyView(Context context, UiController controller, MtdPrivacy ui) {
        super(context, controller, ui, R.layout.bbd_mtd_privacy_disclaimer_view);
        setText(R.id.gd_mtd_disclaimer_heading_text, ui.getTitle());
        setText(R.id.gd_mtd_disclaimer_text, ui.getMessage());
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
    }
}
