/*
 * Gives a pooled Message with only what set and no target.
 */
package com.solmetro.gd.utils;

import android.os.Message;

public final class MessageUtils {

    public static Message obtain(final int what) {
        return Message.obtain(null, what);
    }

    private MessageUtils() {}
}
