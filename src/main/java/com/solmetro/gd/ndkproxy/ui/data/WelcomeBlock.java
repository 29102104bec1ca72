/*
 * Welcome screen bound to UI_WELCOME for a native handle; its only job is to create a WelcomeView
 * from the given context and controller, passing itself as the view's data.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.WelcomeView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class WelcomeBlock extends ComponentUI {
    public WelcomeBlock(long nativeHandle) {
        super(UiScreen.UI_WELCOME, nativeHandle);
    }

    @Override
    public final BaseView createView(Context context, UiController uiController) {
        return new WelcomeView(context, uiController, this);
    }
}
