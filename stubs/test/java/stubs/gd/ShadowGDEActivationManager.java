package stubs.gd;

import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for GDEActivationManager's native (the GD native library): answers from GDScreens.
 */
@Implements(GDEActivationManager.class)
public class ShadowGDEActivationManager {

    @Implementation
    protected List<List<GDEActivationManager.Application>> getApplicationGroups() {
        return GDScreens.applicationGroups();
    }
}
