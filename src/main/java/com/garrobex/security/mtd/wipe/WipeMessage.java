/*
 * Builds the wipe-screen text in one of two ways: trimmed details passed to parse, or a localized
 * fixed sentence from fromBlockState with the source appended in parentheses. getText returns
 * whichever was set last.
 */
package com.garrobex.security.mtd.wipe;

import android.text.TextUtils;

import com.solmetro.gd.utils.GDLocalizer;

/**
 * Text of the wipe screen: the wipe details the container reports, or a localized sentence with
 * the block's source when there are none.
 */
public final class WipeMessage {

    private String text;

    public static WipeMessage fromBlockState(int blockType, String source, boolean blocking) {
        WipeMessage message = new WipeMessage();
        message.text = GDLocalizer.getLocalizedString("The data of this application has been wiped.");
        if (!TextUtils.isEmpty(source)) {
            message.text += " (" + source + ")";
        }
        return message;
    }

    /**
     * Overwrites any text set earlier and returns this for chaining. details must not be null,
     * since trim is called on it directly.
     */
    public WipeMessage parse(String details) {
        text = details.trim();
        return this;
    }

    public String getText() {
        return text;
    }
}
