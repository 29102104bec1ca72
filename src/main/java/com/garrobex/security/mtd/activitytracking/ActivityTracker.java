/*
 * Keeps a live record of which of the application's activities are currently started and which are
 * resumed, by registering itself for the application's activity lifecycle callbacks. Start and
 * stop add and remove entries in one map, resume and pause do the same in a second map, each keyed
 * by the activity's toString() text and guarded by one shared lock object. hasResumedActivity
 * reports whether the resumed map is non-empty. The singleton is built on the first getInstance
 * call, so AppContextProvider must already hold a context whose application context is an
 * Application.
 */
package com.garrobex.security.mtd.activitytracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Map;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private final Object lock;
    /**
     * Values are always true and only the keys matter, so each map works as a set of activities in
     * that state.
     */
    private Map<String, Boolean> resumedActivities = new HashMap<>();
    private Map<String, Boolean> startedActivities = new HashMap<>();

    public static ActivityTracker getInstance() {
        if(instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    private ActivityTracker() {
        final AppContextProvider provider = AppContextProvider.getInstance();
        final Context context = provider.getContext();
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);
        lock = new Object();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Holding the lock keeps the map update and the size read for the log together, relative
        // to hasResumedActivity on another thread.
        synchronized (lock) {
            final String activityAddress = activity.toString();
            // Removing a key that was never added does nothing, so an unmatched pause leaves the
            // size unchanged.
            resumedActivities.remove(activityAddress);
            GTLog.logTagged(16, "ICCManager", "IccManager::onActivityPaused() mapSize became: " + resumedActivities.size());
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        synchronized (lock) {
            final String activityAddress = activity.toString();
            resumedActivities.put(activityAddress, true);
            GTLog.logTagged(16, "ICCManager", "IccManager::onActivityResumed() mapSize became: " + resumedActivities.size());
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        synchronized (lock) {
            final String activityAddress = activity.toString();
            startedActivities.put(activityAddress, true);
            GTLog.logTagged(16, "ICCManager", "IccManager::onActivityStarted() mapSize became: " + startedActivities.size());
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        synchronized (lock) {
            final String activityAddress = activity.toString();
            startedActivities.remove(activityAddress);
            GTLog.logTagged(16, "ICCManager", "IccManager::onActivityStopped() mapSize became: " + startedActivities.size());
        }
    }

    public final boolean hasResumedActivity() {
        synchronized (lock) {
            // True while at least one activity sits between onResume and onPause; when activity A
            // pauses before B resumes, this briefly returns false.
            return resumedActivities.size() > 0;
        }
    }

    /**
     * Creation, destruction and state saving are ignored; tracking relies only on the start/stop
     * and resume/pause pairs.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}
