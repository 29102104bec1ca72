/*
 * One-method contract that the background path calls to run the authentication check.
 */
package com.garrobex.security.mtd.auth;

/**
 * Checks the user's authentication while the application runs in the background; registered
 * under "background_auth" in the ServiceRegistry.
 */
public interface BackgroundAuthHandler {

    void check();
}
