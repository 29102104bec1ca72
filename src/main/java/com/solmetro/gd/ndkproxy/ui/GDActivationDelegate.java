/*
 * Easy activation is a single native call; Java waits for no reply and receives the result as a
 * new screen.
 */
package com.solmetro.gd.ndkproxy.ui;

import com.garrobex.security.mtd.messages.ActivationMsg;

/**
 * Easy activation: asks another application on the device to activate this one.
 */
public final class GDActivationDelegate {

    private GDActivationDelegate() {
    }

    /**
     * Sends the request to the application at the message's address (its activation code field);
     * the answer comes back as the next screen.
     */
    public static native void requestActivation(ActivationMsg request);
}
