/*
 * Lists network connectivity states, each paired with a text label.
 */
package com.garrobex.security.mtd.connectivity;

public enum NetworkState {
    /**
     * The only state that ConnectivityCheckResult reports as not connected.
     */
    DC_CAPTIVE_PORTAL ("CAPTIVE_PORTAL"),
    DC_OPEN ("OPEN"),
    DC_UNKNOWN ("UNKNOWN");

    private String label;

    NetworkState(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
