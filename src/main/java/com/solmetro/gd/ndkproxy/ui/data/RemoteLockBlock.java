/*
 * Block screen for UI_BLOCK that fills in its title and message from the block type at
 * construction. Type 12 gets a "Remote Lock" title and takes its message from GDClient's remote
 * lock text, or builds one from the block details when that text is empty. Every other type uses
 * the base message update. The screen also forwards remote unlock messages to GDBlock with its
 * native handle, and treats help as handled for type 12.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.text.TextUtils;

import com.garrobex.security.mtd.blocking.BlockMessageBuilder;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.BlockableUI;
import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.ndkproxy.ui.GDBlock;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

public final class RemoteLockBlock extends BlockableUI {
    public RemoteLockBlock(int blockType, String message, String blockSource, long nativeHandle) {
        super(UiScreen.UI_BLOCK, nativeHandle, blockType, message, blockSource);
        switch (blockType) {
            case 12:
                initRemoteLock();
                break;
            default:
                updateBlockMessage();
        }
    }


    private void initRemoteLock() {
        blockTitle = "Remote Lock";

        String detail = GDClient.getInstance().getRemoteLockMessage();

        // TextUtils.isEmpty counts both null and empty text as missing, so either case falls back
        // to a message built from the block type, source and blocking flag.
        if (TextUtils.isEmpty(detail)) {
            blockMessage = BlockMessageBuilder.create(getBlockType(), getBlockSource(), isBlocking()).build();
        } else {
            blockMessage = new BlockMessageBuilder()
                    .withDetail(detail)
                    .build();
        }

    }

    @Override
    public final void onMessage(UiMessage m, Object param) {
        switch (m) {
            case MSG_UI_REMOTE_UNLOCK:
                remoteUnlock();
                break;
            default:
                super.onMessage(m, param);
                break;

        }
    }

    @Override
    public final String getTitle() {
        // Localized on every call, so blockTitle holds the untranslated key.
        return GDLocalizer.getLocalizedString(blockTitle);
    }

    @Override
    public final String getMessage() {
        return blockMessage;
    }

    @Override
    public final boolean onHelp() {
        // For type 12, help is reported handled without calling the base class.
        return (getBlockType() == 12) ? true : super.onHelp();
    }

    private void remoteUnlock() {
        GDBlock.remoteUnlock(getNativeHandle());
    }
}
