package com.garrobex.security.mtd.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garrobex.security.mtd.notification.NotificationIdProvider;
import com.solmetro.gd.ndkproxy.BBDNotificationPlatformCreator;

/**
 * Base for handling platform notifications.
 */
public abstract class BaseNotification {

  private String key;
  private int id;
  private String title;
  private String message;
  private boolean dismissed;
  private NotificationIdProvider icon;

  @SuppressWarnings("WeakerAccess")
  private BaseNotification(int id, String key) {
    this.key = key;
    this.id = id;
    this.dismissed = false;
  }

  @SuppressWarnings("WeakerAccess")
  public BaseNotification(int id, String key, String title, String message, NotificationIdProvider icon) {
    this(id, key);
    this.title = title;
    this.message = message;
    this.icon = icon;
  }

  public final String getKey() {
    return key;
  }

  public final int getId() {
    return id;
  }

  public final String getTitle() {
    return title;
  }

  public final String getMessage() {
    return message;
  }

  /**
   * Only records the flag; nothing is cancelled here. Subclasses read it through isDismissed.
   */
  public final void dismiss() {
    dismissed = true;
  }

  public final boolean isDismissed() { return dismissed; }

  protected final NotificationIdProvider getIcon() {
    return icon;
  }

  /**
   * Refresh the title and message for the notification.
   */
  public final void refreshText() {
    // Without a key there is nothing to look up, so the text given at construction stays.
    if (key == null) {
      return;
    }
    String newTitle = BBDNotificationPlatformCreator.getTitle(key);
    String newMessage = BBDNotificationPlatformCreator.getMessage(key);
    // An empty lookup result keeps the previous title or message rather than blanking it.
    if (!newTitle.isEmpty()) {
      title = newTitle;
    }
    if (!newMessage.isEmpty()) {
      message = newMessage;
    }
  }

  /**
   * Show the notification.
   * @param context the context to show it with
   * @param notificationManager the notification manager to show it with
   * @param channelId the channel to show it with
   */
  public abstract void show(Context context, NotificationManager notificationManager, String channelId);

  /**
   * Try to show the notification.
   * @param context the context to show it with
   * @param notificationManager the notification manager to show it with
   * @return show success
   */
  public abstract boolean tryShow(Context context, NotificationManager notificationManager);

  /**
   * Cancel the notification.
   * @param manager the notification manager.
   */
  public abstract void cancel(NotificationManager manager);

  /**
   * Request code 1 with FLAG_UPDATE_CURRENT means every call for an equal intent reuses one
   * pending intent, with its extras replaced by the latest intent's.
   */
  public static PendingIntent createContentIntent(Context context, Intent intent) {
    return PendingIntent.getActivity(context, 1, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
