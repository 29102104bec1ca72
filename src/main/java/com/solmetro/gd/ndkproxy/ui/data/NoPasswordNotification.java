/*
 * Ties the no-password notification screen identifier and a native handle to a ComponentUI whose
 * view is a NoPasswordNotificationView.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.NoPasswordNotificationView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class NoPasswordNotification extends ComponentUI {

    public NoPasswordNotification(long _nativeHandle) {
        super(UiScreen.UI_NOPASSWORD_NOTIFICATION, _nativeHandle);
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        // A fresh view is made on every call and receives this object along with the context and
        // controller.
        return new NoPasswordNotificationView(context, controller, this);
    }
}
