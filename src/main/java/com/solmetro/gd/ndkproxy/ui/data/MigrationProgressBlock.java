/*
 * Progress screen bound to UI_MIGRATION_PROGRESS for a native handle; isActionEnabled returns true
 * on every call.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.ActionBaseUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public final class MigrationProgressBlock extends ActionBaseUI {
    public MigrationProgressBlock(long nativeHandle) {
        super(UiScreen.UI_MIGRATION_PROGRESS, nativeHandle);
    }

    @Override
    public final boolean isActionEnabled() {
        return true;
    }
}
