package stubs.gd;

import com.solmetro.gd.ndkproxy.push.PushConnectionImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GD native library's push channel: it connects to the GD server only for an
 * unlocked container (GDContainer), and is up until it is disconnected or the container locks.
 */
@Implements(PushConnectionImpl.class)
public class ShadowPushConnectionImpl {

    private static boolean connected;

    @Implementation
    protected synchronized boolean isConnected() {
        return connected && GDContainer.isUnlocked();
    }

    @Implementation
    protected synchronized void connect() {
        connected = GDContainer.isUnlocked();
    }

    @Implementation
    protected synchronized void disconnect() {
        connected = false;
    }
}
