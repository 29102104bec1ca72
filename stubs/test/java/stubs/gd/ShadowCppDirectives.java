package stubs.gd;

import com.solmetro.gd.ndkproxy.CppDirectives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for CppDirectives' native (the GD native library): a secure container with enterprise
 * provisioning.
 */
@Implements(CppDirectives.class)
public class ShadowCppDirectives {

    @Implementation
    protected static void init() {
        CppDirectives.GD_USE_ENTERPRISE_PROVISIONING = true;
        CppDirectives.GD_SECURE_CONTAINER = true;
        CppDirectives.GD_ENTERPRISE_UNIT_TEST = false;
    }
}
