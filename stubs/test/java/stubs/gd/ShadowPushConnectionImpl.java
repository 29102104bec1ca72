package stubs.gd;

import com.solmetro.gd.ndkproxy.push.PushConnectionImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the GD native library's push channel: it connects to the GD server only for an
 * unlocked container (GDContainer), and stays connected until it is disconnected.
 */
@Implements(PushConnectionImpl.class)
public class ShadowPushConnectionImpl {

    private static boolean connected;

    @Implementation
    protected synchronized boolean isConnected() {
        return connected;
    }

    @Implementation
    protected synchronized void connect() {
        connected = GDContainer.isUnlocked();
    }

    @Implementation
    protected synchronized void disconnect() {
        connected = false;
    }

    @Resetter
    public static void reset() {
        connected = false;
    }
}
