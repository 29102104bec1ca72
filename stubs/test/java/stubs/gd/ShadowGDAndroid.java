package stubs.gd;

import com.solmetro.gd.GDAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDAndroid's natives (the GD native library): answers from GDContainer; the SDK's
 * screens come from GDScreens.
 */
@Implements(GDAndroid.class)
public class ShadowGDAndroid {

    @Implementation
    protected static void authorize() {
        GDScreens.start();
    }

    @Implementation
    protected static String getApplicationConfigString() {
        return GDContainer.config();
    }

    @Implementation
    protected static String getServiceProvidersString(final String serviceId, final String version, final int type) {
        return GDContainer.providersOf(serviceId, version, type);
    }
}
