/*
 * Turns an int into a LevelText key only when the value appears among ProtectionLevel.values,
 * which are scanned in order.
 */
package com.garrobex.security.mtd.callback2;

import com.solmetro.gd.ndkproxy.ProtectionLevel;

/**
 * The text key of each protection level ("Protection level 1" ...), which GD's string tables
 * translate.
 */
public final class LevelTextProvider {

    public static final class LevelText {
        public final String text;

        LevelText(final String text) {
            this.text = text;
        }
    }

    /**
     * @return null for a value that is no protection level
     */
    public LevelText lookup(final int level) {
        for (int known : ProtectionLevel.values()) {
            if (known == level) {
                // For a known level 2 the key is Protection level 2; a new object is made on every
                // call.
                return new LevelText("Protection level " + level);
            }
        }
        return null;
    }
}
