/*
 * Starting-window screen whose constructor takes no handle and always passes 0. Unlike the other
 * screens, its view is built without a reference to this object.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.StartingWindowView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class StartingWindow extends ComponentUI {

    public StartingWindow() {
        super(UiScreen.UI_STARTING_WINDOW, 0);
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        return new StartingWindowView(context, controller);
    }
}
