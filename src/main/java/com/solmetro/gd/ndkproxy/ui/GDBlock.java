/*
 * One native call, keyed by the handle of the screen that asks for the unlock.
 */
package com.solmetro.gd.ndkproxy.ui;

/**
 * Asks the native side to lift a remote lock, once the server allows it.
 */
public final class GDBlock {

    private GDBlock() {
    }

    public static native void remoteUnlock(long handle);
}
