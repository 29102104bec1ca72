package com.garrobex.security.mtd.activitytracking;

import com.solmetro.gt.ndkproxy.util.RuntimeChecks;

/**
 * When the override flag is set, this class relays to ActivityTracker, otherwise it returns the stored state.
 * The stored state is initialised from RuntimeChecks.isAppInForeground().
 */
public final class ForegroundGate {
    private static ForegroundGate instance;
    private boolean overrideFlag = false;
    private boolean enabled;

    public static ForegroundGate getInstance() {
        if(instance == null) {
            instance = new ForegroundGate();
        }
        return instance;
    }

    /**
     * The stored state is read once, on the first getInstance().
     */
    private ForegroundGate() {
        enabled = RuntimeChecks.isAppInForeground();
    }

    /**
     * @return whether an activity is resumed when the override flag is set, otherwise the stored state.
     */
    public final boolean isEnabled() {
        if (overrideFlag) {
            // Live value; the first use also creates ActivityTracker, which registers its
            // lifecycle callbacks.
            return ActivityTracker.getInstance().hasResumedActivity();
        }
        else {
            return enabled;
        }
    }

    /**
     * Sets the stored state; has no effect while the override flag is set.
     * @param enabled new value
     */
    public final void setEnabled(boolean enabled) {
        if (!overrideFlag) {
            this.enabled = enabled;
        }
    }
}
