package stubs.gd;

import com.solmetro.gt.ndkproxy.GTInit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GTInit's native (the GD native library): there is no native crypto to set up.
 */
@Implements(GTInit.class)
public class ShadowGTInit {

    @Implementation
    protected static void initGTCrypto() {
    }
}
