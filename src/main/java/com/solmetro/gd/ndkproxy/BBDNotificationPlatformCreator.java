/*
 * Native lookups of a platform notification's title and message by key; the class holds no state
 * and cannot be instantiated.
 */
package com.solmetro.gd.ndkproxy;

/**
 * Texts of the SDK's platform notifications, kept by the native side under each notification's
 * key; an empty text when it has none.
 */
public final class BBDNotificationPlatformCreator {

    public static native String getTitle(String key);

    public static native String getMessage(String key);

    private BBDNotificationPlatformCreator() {}
}
