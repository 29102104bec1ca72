package stubs.gd;

import com.solmetro.gd.ndkproxy.enterprise.GDDisclaimerHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDDisclaimerHelper's natives (the GD native library): answers from GDScreens.
 */
@Implements(GDDisclaimerHelper.class)
public class ShadowGDDisclaimerHelper {

    @Implementation
    protected static String getDisclaimerText() {
        return GDScreens.disclaimer();
    }
}
