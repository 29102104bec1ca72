/*
 * Sets up the shared set/change password screen as an optional change: both flags return true,
 * under the optional change-password identifier.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SetChangePasswordBaseUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public final class OptionalPasswordChange extends SetChangePasswordBaseUI {

    public OptionalPasswordChange(long handle) {
        super(UiScreen.UI_CHANGE_PASSWORD_OPTIONAL, handle);
    }

    @Override
    public final boolean isPasswordChange() {
        return true;
    }

    @Override
    public final boolean isOptional() {
        return true;
    }
}
