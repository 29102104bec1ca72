/*
 * Supplies the integer ids used for the center's Android notifications.
 */
package com.garrobex.security.mtd.notification;

public interface NotificationIdProvider {
    int getId();
}
