/*
 * Binds UI_TRUSTED to the native id on StaticUI, with no view or message handling of its own.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.StaticUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Class representing the trusted screen.
 *
 */
public final class TrustedUI extends StaticUI {

    public TrustedUI(long id) {
        super(UiScreen.UI_TRUSTED, id);
    }
}
