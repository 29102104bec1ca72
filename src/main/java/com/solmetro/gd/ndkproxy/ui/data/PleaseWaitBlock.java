/*
 * Plain wait screen that only binds the UI_PLEASEWAIT id to a native handle, adding no behaviour
 * of its own.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SimpleUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

public final class PleaseWaitBlock extends SimpleUI {
    public PleaseWaitBlock(long nativeHandle) {
        super(UiScreen.UI_PLEASEWAIT, nativeHandle);
    }
}
