/*
 * Process-wide record of the SDK activity, updated by lifecycle calls and read by the two queries.
 * Every method locks the instance, so calls from different threads see one consistent state.
 */
package com.solmetro.gd.ui_control;

import android.app.Activity;

/**
 * Follows the SDK's own activity: which one is there, and whether it is in the foreground.
 */
public final class ActivityStateTracker {

    private static ActivityStateTracker instance;

    private Activity activity;
    private boolean resumed;

    private ActivityStateTracker() {
    }

    public static synchronized ActivityStateTracker getInstance() {
        if (instance == null) {
            instance = new ActivityStateTracker();
        }
        return instance;
    }

    public synchronized void onActivityResumed(Activity activity) {
        this.activity = activity;
        resumed = true;
    }

    /**
     * The activity is kept while paused, so hasActivity stays true until the activity finishes or
     * is destroyed.
     */
    public synchronized void onActivityPaused() {
        resumed = false;
    }

    public synchronized void onActivityFinished() {
        resumed = false;
        activity = null;
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the state: an old activity destroyed after a new one
        // resumed leaves the new one recorded.
        if (this.activity == activity) {
            onActivityFinished();
        }
    }

    public synchronized boolean isResumed() {
        return resumed;
    }

    public synchronized boolean hasActivity() {
        return activity != null;
    }
}
