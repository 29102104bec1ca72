/*
 * Helpers that drive the SDK screens in Robolectric tests. They launch GDInternalActivity from the
 * intent the UI layer records, return the ScreenHostActivity showing the current screen, and read,
 * click and type into its views by resource id. Every view lookup goes through host, so each call
 * also starts any SDK activity the previous step requested.
 */
package com.solmetro.gd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetro.gd.R;
import com.solmetro.gd.ui_control.ScreenHostActivity;
import com.solmetro.gt.icc.IccPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the SDK's own screens, in the activity that the UI layer starts for them, as the
 * user reads and works them.
 */
public final class SdkScreens {

    private SdkScreens() {
    }

    /**
     * The SDK's activity, started from the intent the UI layer sent when there was none.
     */
    public static ScreenHostActivity host() {
        // Taking the next started intent consumes it, so a later call sees only activities started
        // after this one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            assertEquals(GDInternalActivity.class.getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(GDInternalActivity.class, started).setup();
        }
        return ScreenHostActivity.getHost();
    }

    /**
     * The SDK's activity for a screen that another thread shows: waits until the UI layer starts
     * it, and starts it.
     */
    public static ScreenHostActivity awaitHost() {
        // Intents for other activities are taken and dropped while waiting; the first
        // GDInternalActivity intent is built and set up.
        Robolectric.buildActivity(GDInternalActivity.class, IccPeer.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && GDInternalActivity.class.getName().equals(started.getComponent().getClassName())
                    ? started : null;
        })).setup();
        return ScreenHostActivity.getHost();
    }

    public static View view(int id) {
        View view = host().findViewById(id);
        assertNotNull(view);
        return view;
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static void click(int id) {
        view(id).performClick();
        // Idling the main looper runs the work the click posted, such as the next screen or a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types one character at a time, as a keyboard does.
     */
    public static void type(int id, String text) {
        EditText field = (EditText) view(id);
        field.setText("");
        for (char c : text.toCharArray()) {
            // Appending to the field's Editable changes the text once per character, so listeners
            // see each partial value as well as the last.
            field.getText().append(c);
        }
    }

    public static void unlock(String password) {
        type(R.id.COM_GOOD_GD_LOGIN_VIEW_PASSWORD_FIELD, password);
        click(R.id.gd_unlock_button);
    }
}
