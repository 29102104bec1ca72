package stubs.gd;

import com.solmetro.gd.ndkproxy.util.WindowControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the natives of the secure storage self-tests (the GD native library): each passes
 * while its peer is set up and the container unlocked, when the secure storage can be used.
 */
@Implements(WindowControl.class)
public class ShadowWindowControl {

    private static int peers;

    @Resetter
    public static void reset() {
        peers = 0;
    }

    @Implementation
    protected void ndkInit() {
        peers++;
    }

    @Implementation
    protected void finishNative() {
        peers--;
    }

    @Implementation
    protected static boolean switchWindow1() {
        return peers > 0 && GDContainer.isUnlocked();
    }

    @Implementation
    protected static boolean switchWindow2() {
        return peers > 0 && GDContainer.isUnlocked();
    }
}
