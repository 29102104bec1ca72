/*
 * Supplies the device-wipe screen's title and message, and computes the message once, at
 * construction. The client's wipe details are parsed into the message when present. When they are
 * null or empty, the message is built from the block type, block source and blocking flag instead.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.text.TextUtils;

import com.garrobex.security.mtd.ui.BlockableUI;
import com.garrobex.security.mtd.wipe.WipeMessage;
import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

public final class DeviceWipe extends BlockableUI {

    private String wipeMessage;

    public DeviceWipe(long handle, int type) {
        super(UiScreen.UI_DEVICE_WIPE, handle, type, "");

        loadWipeMessage();
    }

    private void loadWipeMessage() {
        // Setup defaults
        blocking = true;
        // These defaults are assigned before the message is built, and the block-state path below
        // is passed isBlocking().
        blockTitle = "Invalid Device";

        String details = GDClient.getInstance().getWipeDetails();
        WipeMessage wipeMsg;
        // TextUtils.isEmpty treats a null and a zero-length string the same, so both take the
        // block-state path.
        if (TextUtils.isEmpty(details)) {
            // build the message from the block state when no details are given
            wipeMsg = WipeMessage.fromBlockState(getBlockType(), getBlockSource(), isBlocking());
        } else {
            wipeMsg = new WipeMessage().parse(details);
        }
        // Only the text is kept, so later calls to getMessage never re-read the client's details.
        wipeMessage = wipeMsg.getText();
    }

    @Override
    public final String getMessage() {
        return wipeMessage;
    }

    /**
     * blockTitle holds a localization key, looked up on each call.
     */
    @Override
    public final String getTitle() {
        return GDLocalizer.getLocalizedString(blockTitle);
    }
}
