package stubs.gd;

import com.solmetro.gd.ndkproxy.util.NotifHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for NotifHandler's native (the GD native library): MtdEngine calls the agent through it.
 */
@Implements(NotifHandler.class)
public class ShadowNotifHandler {

    @RealObject
    private NotifHandler realObject;

    @Implementation
    protected void init() {
        MtdEngine.register(realObject);
    }
}
