/*
 * Both calls are static and take no handle: they act on the running activation, not on any one
 * screen.
 */
package com.solmetro.gd.ndkproxy.ui;

/**
 * Cancels the activation that runs in the native side: prepareCancel stops its requests, cancel
 * drops what it has set up so far.
 */
public final class CancelHandler {

    private CancelHandler() {
    }

    public static native void prepareCancel();

    public static native void cancel();
}
