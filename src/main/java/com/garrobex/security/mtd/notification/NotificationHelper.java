/*
 * Static helpers that set up the notification channel used by the center and create notification
 * builders across API levels. createChannel rebuilds a fixed channel group each time it runs and
 * places the given channel in it; createBuilder picks the builder constructor by SDK level.
 */
package com.garrobex.security.mtd.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public final class NotificationHelper {

    public static void createChannel(NotificationManager manager, String channelName, String channelId, String channelDescription, int importance) {
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 26) {
            // Notification channels are API level 26 or newer
            return;
        }

        // Remove an existing notification group with the same id
        List<NotificationChannelGroup> groups = manager.getNotificationChannelGroups();
        // Only the first group with a matching id is deleted, so the group is rebuilt below with
        // the current channel name.
        for(NotificationChannelGroup group : groups) {
            if (group.getId().equals("com.solmetro.gd.notifications.group")) {
                manager.deleteNotificationChannelGroup("com.solmetro.gd.notifications.group");
                break;
            }
        }

        // Create notifications group and channel
        manager.createNotificationChannelGroup(new NotificationChannelGroup("com.solmetro.gd.notifications.group", channelName));

        // The channel is attached to the group through setGroup before being created, so it
        // appears under that group.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setGroup("com.solmetro.gd.notifications.group");

        manager.createNotificationChannel(notificationChannel);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        // Channel-based builder on API >= 26, priority-based builder below
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            // Below API 26 there are no channels, so the maximum-importance setting is expressed
            // as maximum priority on each notification instead.
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        return builder;
    }
}
