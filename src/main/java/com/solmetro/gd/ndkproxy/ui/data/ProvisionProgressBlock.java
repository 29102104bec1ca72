/*
 * Progress screen bound to UI_PROVISION_PROGRESS for a native handle; isActionEnabled returns
 * false on every call, so its action is reported disabled.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.ActionBaseUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public final class ProvisionProgressBlock extends ActionBaseUI {
    public ProvisionProgressBlock(long nativeHandle) {
        super(UiScreen.UI_PROVISION_PROGRESS, nativeHandle);
    }

    @Override
    public final boolean isActionEnabled() {
        return false;
    }
}
