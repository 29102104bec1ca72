package stubs.gd;

import com.solmetro.gd.GDResult;
import com.solmetro.gd.ndkproxy.enterprise.GDEProvisionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDEProvisionManager's natives (the GD native library): answers from GDScreens.
 */
@Implements(GDEProvisionManager.class)
public class ShadowGDEProvisionManager {

    @Implementation
    protected GDResult startProvision(long handle, String user, String accessKey) {
        return GDScreens.startProvision(handle, user, accessKey);
    }
}
