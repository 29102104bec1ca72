package stubs.gd;

import com.solmetro.gd.ndkproxy.BBDNotificationPlatformCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of the notification texts (the GD native library): MtdEngine's texts.
 */
@Implements(BBDNotificationPlatformCreator.class)
public class ShadowBBDNotificationPlatformCreator {

    @Implementation
    protected static String getTitle(final String key) {
        return MtdEngine.notificationText(key, 0);
    }

    @Implementation
    protected static String getMessage(final String key) {
        return MtdEngine.notificationText(key, 1);
    }
}
