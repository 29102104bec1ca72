/*
 * Checks that NotificationCenter registers its channel when getInstance first runs, and posts a
 * notification together with a group summary. It then checks that showNotification reposts the
 * notification with the texts set on MtdEngine, and that cancelling by id removes everything. The
 * shadow NotificationManager records every post by tag and id, so each assertion reads what was
 * actually posted.
 */
package com.garrobex.security.mtd.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.garrobex.security.mtd.notifications.PersistentNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCenterTest {

    @Test
    public void notificationsShowUnderACommonHeaderWithTheEnginesTexts() {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The lambda supplies the small icon resource. The channel assertion right after this line
        // works only because getInstance has already created the channel.
        final NotificationCenter center = NotificationCenter.getInstance(app, () -> android.R.drawable.stat_notify_error);
        assertNotNull(manager.getNotificationChannel("com.solmetro.gd.notifications.channel"));

        assertTrue(center.addNotification(new PersistentNotification(7, "Compliance", "Action needed",
                "Update the app", center.getIdProvider())));
        // The count is two: the notification under tag "Compliance" with id 7, plus the group
        // summary under tag "CommonHeader" with id -1.
        assertEquals(2, shadowOf(manager).size());
        assertTrue(shadowOf(manager).getNotification("CommonHeader", -1).isGroupSummary());
        final Notification shown = shadowOf(manager).getNotification("Compliance", 7);
        assertEquals("Action needed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Update the app", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A non-empty engine text replaces the title when the notification is shown again. The
        // empty third value leaves the earlier big text in place, as the assertion on the
        // refreshed notification shows.
        MtdEngine.setNotificationText("Compliance", "Update required", "");
        assertTrue(center.showNotification("Compliance"));
        final Notification refreshed = shadowOf(manager).getNotification("Compliance", 7);
        assertEquals("Update required", refreshed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Update the app", refreshed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The content intent must belong to the app's own package, not to another creator.
        assertEquals(app.getPackageName(), refreshed.contentIntent.getCreatorPackage());

        // Cancelling id 7 also removes the summary, because the count goes from 2 to 0.
        assertTrue(center.cancelNotificationsById(7));
        assertEquals(0, shadowOf(manager).size());
    }
}
