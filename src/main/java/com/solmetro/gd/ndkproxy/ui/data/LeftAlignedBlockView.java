/*
 * Shows the same block view as GDBlockView but overrides text alignment, so the title and message
 * start at the leading edge, which is the right edge in right-to-left layouts.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;
import android.view.Gravity;

import com.garrobex.security.mtd.ui.BlockableUI;
import com.solmetro.gd.ui.GDBlockView;
import com.solmetro.gd.ui_control.UiController;

public final class LeftAlignedBlockView extends GDBlockView {

    public LeftAlignedBlockView(Context context, UiController uiController, BlockableUI blockableUI) {
        super(context, uiController, blockableUI);
    }

    @Override
    protected final void alignText() {
        titleView.setGravity(Gravity.START);
        messageView.setGravity(Gravity.START);
    }
}
