package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for BBDUILocalizationHelper's natives (the GD native library): answers from GDScreens.
 */
@Implements(BBDUILocalizationHelper.class)
public class ShadowBBDUILocalizationHelper {

    @Implementation
    protected static String getErrorKey(long handle) {
        return GDScreens.errorKey(handle);
    }
}
