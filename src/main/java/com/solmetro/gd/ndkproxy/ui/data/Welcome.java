package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UIType;
import com.solmetro.gd.ui.WelcomeView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiController;

/**
 * Welcome screen data. It keeps only the type and native handle and supplies its view when asked.
 */
public final class Welcome extends ComponentUI {

    public Welcome(long handle) {
        super(UIType.UI_WELCOME, handle);
    }

    @Override
    public final BaseUiView createView(Context context, UiController controller) {
        return new WelcomeView(context, controller, this);
    }
}
