/*
 * Called once a scrolled view has reached its bottom edge.
 */
package com.garrobex.security.mtd.ui2;

public interface BottomReachedListener {
    /**************************************************
     * Methods
     */

    void onBottomReached();
}
