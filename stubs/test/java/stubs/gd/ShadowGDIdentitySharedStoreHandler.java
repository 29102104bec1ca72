package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDIdentitySharedStoreHandler's native (the GD native library): the stand-in's store
 * reports to no screen, so there is nothing to stop.
 */
@Implements(GDIdentitySharedStoreHandler.class)
public class ShadowGDIdentitySharedStoreHandler {

    @Implementation
    protected void unregisterCallback() {
    }
}
