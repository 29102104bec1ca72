package com.garrobex.security.mtd.connectivity;

/**
 * Implement this interface to create your custom network connectivity listener.<br><br>
 * The method {@link #dataConnectivityCheckResult(ConnectivityCheckResult)} receives the result of a network connectivity check.<br>
 *
 */
public interface ConnectivityListener {
    /**
     * <p>
     * Define the task that will be executed by this method after a connectivity check.
     * </p>
     * @param result the result of the connectivity check
     */
    void dataConnectivityCheckResult(ConnectivityCheckResult result);
}
