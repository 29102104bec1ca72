package stubs.gd;

import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDAuthManager's natives (the GD native library): answers from GDContainer.
 */
@Implements(GDAuthManager.class)
public class ShadowGDAuthManager {

    @Implementation
    protected static boolean isAuthenticated() {
        return GDContainer.isUnlocked();
    }
}
