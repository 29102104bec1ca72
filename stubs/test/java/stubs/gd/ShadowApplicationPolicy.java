package stubs.gd;

import com.solmetro.gd.ndkproxy.ApplicationPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ApplicationPolicy's native (the GD native library): the policy of GDContainer.
 */
@Implements(ApplicationPolicy.class)
public class ShadowApplicationPolicy {

    @Implementation
    protected byte[] getAppPolicyString() {
        return GDContainer.policy().getBytes(StandardCharsets.UTF_8);
    }
}
