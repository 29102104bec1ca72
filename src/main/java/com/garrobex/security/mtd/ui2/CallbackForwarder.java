/*
 * Turns a bottom-reached notification into an ActionCallback: setDelegate stores the action and
 * onBottomReached runs it.
 */
package com.garrobex.security.mtd.ui2;

public final class CallbackForwarder implements BottomReachedListener {
    private ActionCallback delegate;


    /**************************************************
     * Methods - Configuration
     */

    public final void setDelegate(final ActionCallback delegate) {
        this.delegate = delegate;
    }


    /**************************************************
     * Methods - BottomReachedListener
     */

    @Override
    public final void onBottomReached() {
        // The delegate is used without a null check, so setDelegate must come first.
        delegate.execute();
    }
}
