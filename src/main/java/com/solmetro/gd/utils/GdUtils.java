/*
 * Keeps one flag, whether an accessibility service is on, which prepareActivity refreshes when an
 * SDK activity comes to the front and the PIN boxes read later.
 */
package com.solmetro.gd.utils;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Helpers for the SDK's own activities.
 */
public final class GdUtils {

    /**
     * Static and not synchronized; it keeps the value from the last activity that called
     * prepareActivity.
     */
    private static boolean multiCharInputAllowed;

    private GdUtils() {
    }

    /**
     * Accessibility services (dictation, switch access) enter text in runs of characters; while
     * one is on, the PIN boxes take such runs as typed.
     */
    public static boolean isMultiCharInputAllowed() {
        return multiCharInputAllowed;
    }

    /**
     * Called as an SDK activity comes to the front.
     */
    public static void prepareActivity(Activity activity) {
        AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // False when the service is missing, and also when accessibility is off.
        multiCharInputAllowed = manager != null && manager.isEnabled();
    }
}
