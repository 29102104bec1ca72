/*
 * A persistent notification with fixed id -1, key and text, dismissed at construction so show
 * posts it as the group summary.
 */
package com.garrobex.security.mtd.notifications;

import com.garrobex.security.mtd.notification.NotificationIdProvider;

public final class CommonHeaderNotification extends PersistentNotification {

    public static final Integer COMMON_HEADER_ID = -1;

    public CommonHeaderNotification(NotificationIdProvider icon) {

        super(COMMON_HEADER_ID, "CommonHeader", "Apps requires actions to be done",
                "Apps requires actions to be done", icon);
        // The dismissed flag feeds setGroupSummary(isDismissed()) in show and tryShow.
        dismiss();
    }
}
