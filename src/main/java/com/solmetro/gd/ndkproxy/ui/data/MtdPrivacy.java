/*
 * Ties the MTD privacy screen identifier and a native handle to a ComponentUI whose view is a
 * MtdPrivacyView.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.MtdPrivacyView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class MtdPrivacy extends ComponentUI {

    public MtdPrivacy(long handle) {
        super(UiScreen.UI_MTD_PRIVACY, handle);
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        // A new view is built on every call and is handed this object.
        return new MtdPrivacyView(context, controller, this);
    }
}
