/*
 * Drives an activity into the background and turns the screen off, then checks which message codes
 * the BackgroundDetector singleton sends to the service's Messenger. Both Messengers use a Handler
 * on the main looper, so nothing arrives until that looper is idled. The first test sets the
 * Messenger before pausing, the second only after every event, so the two tests show what is held
 * back and what is sent later.
 */
package com.garrobex.security.mtd.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.solmetro.gd.utils.GDInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** S14: the background detector tells the service of the application's activities and the device's lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundDetectorTest {

    @Test
    public void eventsReachTheServiceAndThoseBeforeItWaitForIt() {
        final Application application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
        final BackgroundDetector detector = BackgroundDetector.getInstance();
        // setup() takes the activity through create, start and resume before any Messenger is set,
        // so those events must be held for later delivery.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        final List<Integer> received = new ArrayList<>();
        detector.setServiceMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only msg.what is kept, so the tests compare codes and their order, not the
                // message contents.
                received.add(msg.what);
            }
        }));
        activity.pause().stop();
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the screen-off receiver and the posted Handler deliveries; without it
        // received would still be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // The list fixes both which codes arrive and their exact order, including those raised
        // before setServiceMessenger.
        assertEquals(List.of(1091, 1093, 1092, 1090, 1094), received);
    }

    @Test
    public void aLockAfterTheBackgroundBeforeTheServiceReachesIt() {
        final Application application = RuntimeEnvironment.getApplication();
        GDInit.initialize(application, GDInit.Mode.UI);
        final BackgroundDetector detector = BackgroundDetector.getInstance();
        // Every activity event and the lock here happen while no Messenger is set.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        final List<Integer> received = new ArrayList<>();
        detector.setServiceMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        }));
        // Idling after the Messenger is set lets whatever the detector held back go out.
        shadowOf(Looper.getMainLooper()).idle();

        // Only one held code is delivered here, unlike the five in the first test, where the
        // Messenger was set during the activity's life.
        assertEquals(List.of(1094), received);
    }
}
