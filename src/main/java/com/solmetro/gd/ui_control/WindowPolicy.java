/*
 * Keeps screenshots and the recent-apps preview out of SDK activities by setting FLAG_SECURE on
 * their window. It is used from onCreate, which checks shouldApply before it calls apply.
 */
package com.solmetro.gd.ui_control;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The SDK's screens take passwords and access keys: their windows are kept out of screenshots
 * and of the recent-apps preview.
 */
public final class WindowPolicy {

    /**
     * Made lazily under the class lock by getInstance; the object holds no state.
     */
    private static WindowPolicy instance;

    private WindowPolicy() {
    }

    public static synchronized WindowPolicy getInstance() {
        if (instance == null) {
            instance = new WindowPolicy();
        }
        return instance;
    }

    public boolean shouldApply(Activity activity) {
        // True while FLAG_SECURE is not yet set in the window attributes.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0;
    }

    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
