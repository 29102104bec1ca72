/*
 * Forwards an activity's creation to GDAndroid.activityInit so that GD starts with it. The other
 * lifecycle callbacks exist to be called and do nothing, so calling onCreate is the one required
 * step.
 */
package com.solmetro.gd.ui_control;

import android.app.Activity;

import com.solmetro.gd.GDAndroid;

/**
 * GD's part in the life of an activity that extends one of GD's activity classes: GD is started
 * for it as it is created, so that it needs no GDAndroid.activityInit of its own. GD's screens and
 * state follow the activities through GDAndroid; the other steps need nothing more.
 */
public final class LifecycleController {

    private final Activity activity;

    public LifecycleController(final Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        GDAndroid.getInstance().activityInit(activity);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserInteraction() {
    }
}
