/*
 * Activation is handed to the native library, keyed by the handle of the screen that asked. The
 * result is returned and also reflected on that screen.
 */
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gd.GDResult;

/**
 * Activation of the container with a user id and an access key.
 */
public final class GDEProvisionManager {

    private static GDEProvisionManager instance;

    private GDEProvisionManager() {
    }

    /**
     * Created lazily under the class lock; the object has no fields of its own.
     */
    public static synchronized GDEProvisionManager getInstance() {
        if (instance == null) {
            instance = new GDEProvisionManager();
        }
        return instance;
    }

    /**
     * Starts the activation for the screen with this handle. A failure leaves the screen shown,
     * with its error key set.
     */
    public native GDResult startProvision(long handle, String user, String accessKey);
}
