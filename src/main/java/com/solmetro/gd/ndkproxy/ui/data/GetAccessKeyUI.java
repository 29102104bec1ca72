package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SimpleUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Helper class representing "Get Access Key" screen instance.
 *
 */
public final class GetAccessKeyUI extends SimpleUI {

    /**
     * Adds nothing to SimpleUI; only the screen kind differs.
     */
    public GetAccessKeyUI(long id) {
        super(UiScreen.UI_GET_ACCESS_KEY, id);
    }
}
