/*
 * Sets up the shared set/change password screen as a required set rather than a change: both flags
 * return false, under the set-password identifier.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SetChangePasswordBaseUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public final class SetPassword extends SetChangePasswordBaseUI {

    public SetPassword(long handle) {
        super(UiScreen.UI_SET_PASSWORD, handle);
    }

    @Override
    public final boolean isPasswordChange() {
        return false;
    }

    @Override
    public final boolean isOptional() {
        return false;
    }
}
