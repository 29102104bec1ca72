/*
 * Keeps the app's shown notifications in a map keyed by each notification's key and shows,
 * re-shows and cancels them through the system NotificationManager, creating the notification
 * channel when the singleton is built. Once the map reaches headerThreshold entries, a shared
 * header notification stored under the "CommonHeader" key is shown as well, and it is cancelled
 * again when removals leave the map at or below the threshold. Every public operation returns
 * false without acting when no NotificationManager could be obtained. The getInstance call taking
 * a context and id provider must come first, since the no-argument getInstance returns null until
 * then.
 */
package com.garrobex.security.mtd.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.garrobex.security.mtd.notifications.BaseNotification;
import com.garrobex.security.mtd.notifications.CommonHeaderNotification;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationCenter {
    private String channelId = "com.solmetro.gd.notifications.channel";
    private String channelName = "BBSDK notifications";
    private String channelDescription = "BBSDK notifications";

    /**
     * With the value 1: adding the first notification makes the size 1, so the header is added and
     * the size becomes 2; removing that notification leaves size 1, which is not above 1, so the
     * header is cancelled.
     */
    private int headerThreshold = 1;

    private int importance = NotificationManager.IMPORTANCE_MAX;

    private static NotificationCenter instance;

    /**
     * Held weakly so the center does not keep the context alive; contextRef.get() can therefore
     * return null once the context is collected.
     */
    private WeakReference<Context> contextRef;
    private NotificationManager notificationManager;
    private Map<String, BaseNotification> handlers;
    private NotificationIdProvider idProvider;

    public static NotificationCenter getInstance(Context context, NotificationIdProvider idProvider) {
        if (instance == null) {
            // Calls after the first return the existing instance and ignore their arguments.
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter(context, idProvider);
                }
            }
        }

        return instance;
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    private NotificationCenter(Context context, NotificationIdProvider idProvider) {
        handlers = new HashMap<>();
        contextRef = new WeakReference<>(context);
        this.idProvider = idProvider;

        notificationManager = context.getSystemService(NotificationManager.class);

        if (notificationManager == null) {
            // Without a manager the channel is never created, and the public methods below all
            // return false.
            return;
        }

        NotificationHelper.createChannel(notificationManager, channelName, channelId, channelDescription, importance);
    }

    // Provider of the ids used for Android notifications
    public final NotificationIdProvider getIdProvider() {
        return idProvider;
    }

    public final boolean addNotification(BaseNotification notifHandler) {
        if (notificationManager == null) {
            return false;
        }
        // The handler is shown before it is stored; adding again under an existing key replaces
        // the stored handler.
        notifHandler.show(contextRef.get(), notificationManager, channelId);
        handlers.put(notifHandler.getKey(), notifHandler);
        addCommonHeaderIfNeeded();

        return true;
    }

    public final boolean showNotification(String notificationKey) {
        if (notificationManager == null) {
            return false;
        }
        BaseNotification notifHandler = handlers.get(notificationKey);
        if (notifHandler == null) {
            return false;
        }
        // The result is whatever tryShow reports; an unknown key gives false without touching the
        // manager.
        return notifHandler.tryShow(contextRef.get(), notificationManager);
    }

    // Cancels and removes the notification stored under the given key
    public final boolean removeNotification(String notificationKey) {
        if (notificationManager == null) {
            return false;
        }
        BaseNotification notifHandler = handlers.get(notificationKey);
        if (notifHandler == null) {
            return false;
        }
        // Cancel and remove before the header check, so that check sees the reduced size.
        notifHandler.cancel(notificationManager);
        handlers.remove(notificationKey);

        removeCommonHeaderIfUnused();

        return true;
    }

    public final boolean cancelNotificationsById(int notificationId) {
        if (notificationManager == null) {
            return false;
        }

        // Keys are gathered first and removed in a second loop, because removeNotification changes
        // the map and removing while iterating values() would make the HashMap iterator throw.
        List<String> notificationHandlersForRemoval = new LinkedList<>();

        for(BaseNotification handler : handlers.values()) {
            if (handler.getId() == notificationId) {
                notificationHandlersForRemoval.add(handler.getKey());
            }
        }

        // remove notification handlers
        for(String key : notificationHandlersForRemoval) {
            removeNotification(key);
        }

        // Cancel any remaining active notifications with this id
        final StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        // Also cancels active notifications with this id that the map does not track, passing each
        // one's tag because the manager identifies a notification by tag plus id.
        for(StatusBarNotification notification : activeNotifications) {
            final int notifId = notification.getId();
            final String notifTag = notification.getTag();
            if (notifId == notificationId) {
                notificationManager.cancel(notifTag, notifId);
            }
        }

        // Covers the case where no tracked handler matched, so removeNotification never ran its
        // own header check.
        removeCommonHeaderIfUnused();

        return true;
    }


    private void addCommonHeaderIfNeeded () {
        // Don't add the header if it already exists
        BaseNotification header = handlers.get("CommonHeader");
        if (header != null) {
            return;
        }

        if (handlers.size() < headerThreshold) {
            return;
        }
        // The header takes its id from the same provider used for the other notifications.
        header = new CommonHeaderNotification(getIdProvider());

        Context context = contextRef.get();
        if (context == null) {
            // Nothing to do if the context is not alive
            return;
        }

        header.show(context, notificationManager, channelId);
        handlers.put("CommonHeader", header);
    }

    private void removeCommonHeaderIfUnused () {
        if (notificationManager == null) {
            return;
        }
        // The header counts toward the size, so with a threshold of 1 a size of 1 means only the
        // header remains.
        if (handlers.size() > headerThreshold) {
            return;
        }

        BaseNotification header = handlers.get("CommonHeader");
        if (header != null) {
            header.cancel(notificationManager);
            handlers.remove("CommonHeader");
        }
    }
}
