/*
 * Drives the app's activities the way a user reaches them. firstStart sends the launcher Dashboard
 * to the background and walks the SDK's screens by typing into their fields and clicking their
 * buttons. It always gets the current screen through host(), which starts GDInternalActivity from
 * the pending start intent when the SDK has asked for one. open and startDashboard first mark
 * GDContainer unlocked, so activities start as if the user had already passed the container's
 * lock.
 */
package com.hp.eprint.ppl.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hp.eprint.ppl.client.activities.Dashboard;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.solmetro.gd.R;
import com.solmetro.gd.ui.GDInternalActivity;
import com.solmetro.gd.ui_control.ScreenHostActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Consumer;

import stubs.gd.GDContainer;

/**
 * Test helper: the app's screens, started as a user reaches them.
 */
public final class Screens {

    private Screens() {
    }

    /** The settings in memory, stored where the Dashboard reads them when it starts. */
    public static void storeSettings(GoodApplicationData app) {
        // Writes through PersistenceManager, the same store that retrieveData reads back in
        // AuthenticationTest.
        new PersistenceManager(app).persistData(ApplicationSettings.class, app.getApplicationSettings());
    }

    /**
     * The app's start on a container that is unlocked (the stand-in's own call): the launcher
     * Dashboard gets onAuthorized once it has started.
     */
    public static ActivityController<Dashboard> startDashboard() {
        GDContainer.setUnlocked();
        return Robolectric.buildActivity(Dashboard.class).setup();
    }

    /**
     * A new user's first start: the launcher Dashboard, the SDK's screens on top of it (welcome,
     * activation with the user and access key of the stand-in's activation.json, disclaimer, a new
     * password), then the Dashboard back in front. Each SDK screen goes to eachScreen (may be null)
     * before the user acts on it.
     */
    public static ActivityController<Dashboard> firstStart(Consumer<Activity> eachScreen) throws Exception {
        // pause and stop put the Dashboard in the background so the SDK screens come to the front.
        // restart and resume at the end bring it back.
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup().pause().stop();
        JSONObject activation;
        try (InputStream in = Screens.class.getResourceAsStream("/stubs/gd/activation.json")) {
            // The "\\A" delimiter makes the Scanner return the whole resource as a single token.
            activation = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
        // With the dashes removed, characters 0 to 4 go to the first field, 5 to 9 to the second,
        // and the rest to the third. For example, "ABCDE-FGHIJ-KLMNO" becomes ABCDE, FGHIJ and
        // KLMNO.
        String key = activation.getString("accessKey").replace("-", "");
        // The first OK leaves the welcome screen. The later clicks submit the activation, accept
        // the disclaimer and confirm the password, in that order.
        act(eachScreen, R.id.gd_ok_button);
        type(R.id.COM_GOOD_GD_EPROV_EMAIL_FIELD, activation.getString("user"));
        type(R.id.editTextForPin1, key.substring(0, 5));
        type(R.id.editTextForPin2, key.substring(5, 10));
        type(R.id.editTextForPin3, key.substring(10));
        act(eachScreen, R.id.COM_GOOD_GD_EPROV_ACCESS_BUTTON);
        act(eachScreen, R.id.gd_ok_button);
        // The same value goes into the new-password and confirm fields so that the two match.
        type(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_NEW_PWD_EDIT, "first1");
        type(R.id.COM_GOOD_GD_EPROV_SET_PWD_DLG_CONFIRM_PWD_EDIT, "first1");
        act(eachScreen, R.id.gd_ok_button);
        return dashboard.restart().resume();
    }

    /** The SDK's screen in front, started from the intent the SDK sent when it had no activity. */
    private static ScreenHostActivity host() {
        // The intent is only peeked at first, so an intent for any other activity stays queued for
        // the caller.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && GDInternalActivity.class.getName().equals(started.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // setup takes the activity through create, start and resume before
            // ScreenHostActivity.getHost is asked for the screen.
            Robolectric.buildActivity(GDInternalActivity.class, started).setup();
        }
        return ScreenHostActivity.getHost();
    }

    private static void type(int id, String text) {
        EditText field = host().findViewById(id);
        for (char c : text.toCharArray()) {
            // Appending one character at a time fires the field's text watchers once per
            // keystroke, as real typing would.
            field.getText().append(c);
        }
    }

    private static void act(Consumer<Activity> eachScreen, int button) {
        if (eachScreen != null) {
            // eachScreen sees each screen before the click replaces it; Start uses this to record
            // every SDK screen.
            eachScreen.accept(host());
        }
        host().findViewById(button).performClick();
        // Idling runs the work the click posted, so the next host() call finds the following
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen opened in the running app, which the user has unlocked; intent may be null. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        GDContainer.setUnlocked();
        // The app's own flag is also set, so code that checks GoodApplicationData sees an
        // authenticated user.
        GoodApplicationData.getInstance().setGoodAuthenticated(true);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
