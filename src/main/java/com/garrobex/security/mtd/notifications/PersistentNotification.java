/*
 * Builds and posts an ongoing, non-auto-cancelling platform notification from the key, id, title,
 * message and icon held by BaseNotification. show creates the Notification.Builder and tryShow
 * later updates that same builder with refreshed text, so show must run first. Both methods hold
 * the context only weakly while the launch intent is resolved, then clear it.
 */
package com.garrobex.security.mtd.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrobex.security.mtd.notification.NotificationHelper;
import com.garrobex.security.mtd.notification.NotificationIdProvider;

import java.lang.ref.WeakReference;

/**
 * Base for handling persistent or in progress type platform notifications.
 */
public class PersistentNotification extends BaseNotification {

  @SuppressWarnings("WeakerAccess")
  public PersistentNotification(int id, String key, String title, String message, NotificationIdProvider icon) {
    super(id, key, title, message, icon);
  }

  /**
   * Set just before getLaunchIntent and cleared right after, so no context is kept between calls.
   */
  private WeakReference<Context> contextRef;
  /**
   * Null until show runs; tryShow reuses it.
   */
  private Notification.Builder builder;

  /**
   * Get the launch intent.
   * @return the launch intent, or null if the intent cannot be created.
   */
  public Intent getLaunchIntent() {
    // Null before the first show or tryShow, and after a clear the get below returns null.
    if(contextRef == null) {
      return null;
    }
    Context context = contextRef.get();
    if(context == null) {
      return null;
    }
    // Null when the package has no launchable activity.
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }


  @Override
  public final void show(Context context, NotificationManager notificationManager, String channelId) {
    contextRef = new WeakReference<>(context);
    // setGroupSummary(isDismissed()) makes a dismissed notification, such as the common header,
    // the group's summary.
    builder = NotificationHelper.createBuilder(context, channelId)
        .setSmallIcon(getIcon().getId())
        .setContentTitle(getTitle())
        .setStyle(new Notification.BigTextStyle().bigText(getMessage()))
        .setGroup("com.solmetro.gd.notifications.group")
        .setOngoing(true)
        .setAutoCancel(false)
        .setOnlyAlertOnce(true)
        .setDefaults(Notification.DEFAULT_VIBRATE)
        .setVisibility(Notification.VISIBILITY_PRIVATE)
        .setGroupSummary(isDismissed());

    Intent launchIntent = getLaunchIntent();
    if (launchIntent != null) {
      builder.setContentIntent(createContentIntent(context, launchIntent));
    }
    // Key and id together identify the posted notification, so cancel and a later tryShow address
    // the same entry.
    notificationManager.notify(getKey(), getId(), builder.build());
    contextRef.clear();
  }

  @Override
  public boolean tryShow(Context context, NotificationManager notificationManager) {
    // Empty platform text keeps the previous title or message.
    refreshText();
    String title = getTitle();
    String body = getMessage();
    // Posts nothing when either text is null or empty.
    if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
      return false;
    }
    builder.setContentTitle(title);
    builder.setStyle(new Notification.BigTextStyle().bigText(getMessage()));
    builder.setGroupSummary(isDismissed());

    // The context is only held weakly while the launch intent is resolved.
    contextRef = new WeakReference<>(context);
    Intent launchIntent = getLaunchIntent();
    contextRef.clear();
    // Unlike show, tryShow refuses to post without a launch intent.
    if (launchIntent == null) {
      return false;
    }
    builder.setContentIntent(createContentIntent(context, launchIntent));

    notificationManager.notify(getKey(), getId(), builder.build());
    return true;
  }

  @Override
  public final void cancel(NotificationManager manager) {
    manager.cancel(getKey(), getId());
  }
}
