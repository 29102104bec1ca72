/*
 * Feeds the fallback backend's listeners from the application's real lifecycle. initialize
 * registers activity callbacks on the Application and a screen receiver. After that, started
 * activities drive foreground and background, resumes and pauses drive focus, and screen events
 * drive lock state. The set of started allowed activities is the shared state: only the first
 * addition and the last removal change the foreground status. initialize must succeed before any
 * callback fires, because it is where activityChecker is set.
 */
package com.garrobex.security.mtd.background;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garrobex.security.mtd.activity.ActivityChecker;
import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.fallback.FallbackDetectorBackend;

import java.util.HashSet;
import java.util.Set;

/**
 * Detection from the application's own activities: the application is in the foreground while
 * one of the activities that the checker allows is started, and one of them is focused while it
 * is resumed; the screen going off locks the device, the user's unlock unlocks it. The host may
 * still report events as to the fallback.
 */
final class PrimaryDetectorBackend extends FallbackDetectorBackend implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds only started activities that the checker allowed, so the other callbacks ignore every
     * activity outside it.
     */
    private final Set<Activity> started = new HashSet<>();
    private ActivityChecker activityChecker;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Every action other than screen off arrives in the else branch; the filter lets
                // only ACTION_USER_PRESENT through, which is sent once the user unlocks.
                deviceStateListener.onDeviceLocked();
            } else {
                deviceStateListener.onDeviceUnlocked();
            }
        }
    };

    /**
     * @return false when there is no application to follow (GD has no context yet)
     */
    @Override
    public boolean initialize(ActivityChecker activityChecker) {
        final Context context = AppContextProvider.getInstance().getContext();
        // Both registrations need the Application object, so a missing context, or an application
        // context of another type, leaves nothing registered.
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return false;
        }
        this.activityChecker = activityChecker;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.getApplicationContext().registerReceiver(screenReceiver, filter);
        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // started.add returns false for an activity already in the set, so a repeated start fires
        // nothing. With two allowed activities A and B, starting A fires onForegroundEntering and
        // then starting B does not.
        if (activityChecker.isAllowed(activity) && started.add(activity) && started.size() == 1) {
            backgroundListener.onForegroundEntering();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Continuing the example: stopping A leaves B in the set and fires nothing, while stopping
        // B empties the set and fires onBackgroundEntering. Stopping an activity that was never
        // added does nothing.
        if (started.remove(activity) && started.isEmpty()) {
            backgroundListener.onBackgroundEntering();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Focus follows only activities counted as started, so resuming an activity that the
        // checker refused changes nothing.
        if (started.contains(activity)) {
            focusListener.onFocused();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (started.contains(activity)) {
            focusListener.onFocusLost();
        }
    }

    /**
     * Creation, saving state and destruction play no part in the detection.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
