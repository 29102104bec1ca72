/*
 * Ties the welcome screen identifier and a native handle to a ComponentUI whose view is a
 * WelcomeView.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.WelcomeView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class Welcome extends ComponentUI {

    public Welcome(long handle) {
        super(UiScreen.UI_WELCOME, handle);
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        // A new view is built on every call and receives this object.
        return new WelcomeView(context, controller, this);
    }
}
