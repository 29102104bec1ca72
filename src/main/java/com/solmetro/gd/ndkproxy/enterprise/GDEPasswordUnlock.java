/*
 * Both password and biometric unlock are handed to the native library against a screen's handle.
 * Neither call returns anything; results arrive later at that screen or as a new screen.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import com.garrobex.security.mtd.messages.LoginMsg;

/**
 * Unlocks the container with the password the user enters.
 */
public final class GDEPasswordUnlock {

    private static GDEPasswordUnlock instance;

    private GDEPasswordUnlock() {
    }

    /**
     * Created lazily under the class lock, so concurrent callers share one instance.
     */
    public static synchronized GDEPasswordUnlock getInstance() {
        if (instance == null) {
            instance = new GDEPasswordUnlock();
        }
        return instance;
    }

    /**
     * Checks the password for the screen with this handle. The answer comes back as a status to
     * that screen, or as the next screen.
     */
    public native void handleClientUnlockRequest(long handle, LoginMsg request);

    /**
     * The fingerprint on the screen with this handle matched: the native side unlocks with the
     * key it opened.
     */
    public native void submitMatchingBiometry(long handle);
}
