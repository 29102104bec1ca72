package com.solmetro.gd.ndkproxy.ui.data;

import com.garrobex.security.mtd.ui.SimpleUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;

/**
 * Screen shown while a certificate signing request is being processed.
 */
public final class ProcessingCsrUI extends SimpleUI {

    /**
     * Adds nothing to SimpleUI; only the screen kind differs.
     */
    public ProcessingCsrUI(long handle) {
        super(UiScreen.UI_PROCESSING_CSR, handle);
    }
}
