/*
 * A single no-argument action that the caller supplies to run on demand.
 */
package com.garrobex.security.mtd.ui2;

public interface ActionCallback {
    void execute();
}
