/*
 * A two-step builder. create fixes the source and whether the block is blocking. An optional
 * withDetail supplies text that replaces the whole message. build chooses the result.
 */
package com.garrobex.security.mtd.blocking;

import android.text.TextUtils;

import com.solmetro.gd.utils.GDLocalizer;

/**
 * Builds the text of a block screen: the detail when one is given, else a localized sentence for
 * a blocking or a restricting block, followed by the block's source.
 */
public final class BlockMessageBuilder {

    private String source;
    private boolean blocking;
    private String detail;

    public static BlockMessageBuilder create(int blockType, String source, boolean blocking) {
        BlockMessageBuilder builder = new BlockMessageBuilder();
        builder.source = source;
        builder.blocking = blocking;
        return builder;
    }

    public BlockMessageBuilder withDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String build() {
        // A non-empty detail wins outright, and the source is not appended to it.
        if (!TextUtils.isEmpty(detail)) {
            return detail;
        }
        String text = GDLocalizer.getLocalizedString(blocking
                ? "Access to this application is blocked."
                : "Access to this application is restricted.");
        // For example, a restricting block with source Policy gives the localized restricted
        // sentence followed by (Policy); an empty or null source leaves the sentence alone.
        return TextUtils.isEmpty(source) ? text : text + " (" + source + ")";
    }
}
