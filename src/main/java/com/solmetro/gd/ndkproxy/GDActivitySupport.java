/*
 * Answers native queries about the SDK's activity from ActivityStateTracker: resumed means in the
 * foreground, and any tracked activity means active.
 */
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.ui_control.ActivityStateTracker;

/**
 * Tells the native side whether the SDK's activity is there and in the foreground.
 */
public final class GDActivitySupport {

    private GDActivitySupport() {
    }

    public static boolean isInForeground() {
        return ActivityStateTracker.getInstance().isResumed();
    }

    public static boolean isActivityActive() {
        return ActivityStateTracker.getInstance().hasActivity();
    }
}
