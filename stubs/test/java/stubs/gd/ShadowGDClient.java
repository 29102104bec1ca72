package stubs.gd;

import com.solmetro.gd.client.GDClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDClient's natives (the GD native library): answers from GDScreens; the stand-in's
 * server sends no branding.
 */
@Implements(GDClient.class)
public class ShadowGDClient {

    @Implementation
    protected String getRemoteLockMessage() {
        return GDScreens.remoteLockMessage();
    }

    @Implementation
    protected String getWipeDetails() {
        return GDScreens.wipeDetails();
    }

    @Implementation
    protected boolean isBrandingEnabled() {
        return false;
    }
}
