/*
 * Declares the change-password screen the user must complete, binding UI_CHANGE_PASSWORD_ENFORCED
 * and the native id to the shared set/change base and fixing its two flags.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SetChangePasswordBaseUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Change password screen that the user is required to complete.
 *
 */
public final class ChangePasswordEnforcedUI extends SetChangePasswordBaseUI {

    public ChangePasswordEnforcedUI(long id) {
        super(UiScreen.UI_CHANGE_PASSWORD_ENFORCED, id);
    }

    /**
     * False marks this screen as one the user cannot skip.
     */
    @Override
    public final boolean isOptional() {
        return false;
    }

    /**
     * True selects the change flow of the shared base, not the set flow.
     */
    @Override
    public final boolean isPasswordChange() {
        return true;
    }

}
