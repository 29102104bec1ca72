/*
 * Builds a Message from the pool with no target Handler, so the caller must send it through a
 * Handler.
 */
package com.solmetro.gd.utils;

import android.os.Message;

public final class MessageFactory {

    public static Message createMessage(final int what, final Object obj) {
        return Message.obtain(null, what, obj);
    }

    private MessageFactory() {}
}
