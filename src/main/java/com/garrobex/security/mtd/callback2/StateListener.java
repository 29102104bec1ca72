/*
 * Callback for receiving either a single state or an old-to-new state transition.
 */
package com.garrobex.security.mtd.callback2;

public interface StateListener {
    void notifyState(int state);

    void notifyStates(int oldState, int newState);
}
