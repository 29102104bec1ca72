package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.GDBlock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDBlock's natives (the GD native library): answers from GDScreens.
 */
@Implements(GDBlock.class)
public class ShadowGDBlock {

    @Implementation
    protected static void remoteUnlock(long handle) {
        GDScreens.remoteUnlock(handle);
    }
}
