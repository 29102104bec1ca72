package com.solmetro.gd.ui_control;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BaseUI;

/**
 * What a screen's view tells the activity that hosts it.
 */
public interface UiController {

    /**
     * The user has asked for message on the screen of ui.
     */
    void onMessage(BaseUI ui, UiMessage message, Object payload);
}
