/*
 * Holds one eagerly created flag that applyDesktopMode sets and nothing clears; both query methods
 * read that same flag under the instance lock, so they always agree.
 */
package com.solmetro.gd.content_Impl;

/**
 * Desktop mode (the application's windows shown as in a desktop session): applied at most once,
 * and active from then on.
 */
public final class DesktopModeController {
    private static final DesktopModeController instance = new DesktopModeController();

    private boolean applied;

    public static DesktopModeController getInstance() {
        return instance;
    }

    public synchronized boolean isDesktopModeApplied() {
        return applied;
    }

    public synchronized void applyDesktopMode() {
        // Idempotent: repeated calls leave the flag true.
        applied = true;
    }

    public synchronized boolean isDesktopModeActive() {
        return applied;
    }

    private DesktopModeController() {}
}
