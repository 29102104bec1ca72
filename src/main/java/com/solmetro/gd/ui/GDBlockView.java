/*
 * Shows a block screen's title and message centred, and binds its one button to a message chosen
 * from the block type. The button is gone unless the UI enables it, and subclasses may change the
 * text alignment.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BlockableUI;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * A block: the app may not be used. Its button, where the native side enables it, asks for a
 * remote unlock on a remote lock (type 12) and acknowledges any other block.
 */
public class GDBlockView extends BaseView {

    /**
     * Block type value that switches the button to the remote-unlock message; for any other type,
     * such as 11, the button sends OK.
     */
    private static final int REMOTE_LOCK = 12;

    protected final TextView titleView;
    protected final TextView messageView;

    public GDBlockView(Context context, UiController controller, BlockableUI ui) {
        super(context, controller, ui, R.layout.bbd_block_view);
        titleView = findViewById(R.id.COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW);
        messageView = findViewById(R.id.COM_GOOD_GD_BLOCK_VIEW_MESSAGE_VIEW);
        titleView.setText(ui.getTitle());
        messageView.setText(ui.getMessage());
        alignText();
        bindButton(R.id.gd_ok_button, ui.getBlockType() == REMOTE_LOCK ? UiMessage.MSG_UI_REMOTE_UNLOCK : UiMessage.MSG_UI_OK)
                .setVisibility(ui.isButtonEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own
     * constructor body and field initialisers; it can rely only on titleView and messageView.
     */
    protected void alignText() {
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
