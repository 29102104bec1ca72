package com.garrobex.security.mtd.display;

/**
 * Functional interface for finishing/closing Action Mode.
 */
public interface ActionModeFinisher {
    /**
     * Closes the action mode the implementation is tracking, if there is one.
     */
    void finish();
}
