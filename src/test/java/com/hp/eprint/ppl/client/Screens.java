package com.hp.eprint.ppl.client;

import android.app.Activity;
import android.content.Intent;

import com.hp.eprint.ppl.client.activities.Dashboard;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.gd.GDContainer;

/**
 * Test helper: the app's screens, started as a user reaches them.
 */
public final class Screens {

    private Screens() {
    }

    /** The settings in memory, stored where the Dashboard reads them when it starts. */
    public static void storeSettings(GoodApplicationData app) {
        new PersistenceManager(app).persistData(ApplicationSettings.class, app.getApplicationSettings());
    }

    /**
     * The app's start: the launcher starts on a locked container, the user unlocks it (on the
     * SDK's screens) and the Dashboard comes back to the front: onAuthorized, then onResume.
     */
    public static ActivityController<Dashboard> startDashboard() {
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        GDContainer.setUnlocked();
        return dashboard.pause().resume();
    }

    /** A screen opened in the running app, which the user has unlocked; intent may be null. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        GDContainer.setUnlocked();
        GoodApplicationData.getInstance().setGoodAuthenticated(true);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
