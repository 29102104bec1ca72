package stubs.gd;

import com.garrobex.security.mtd.messages.LoginMsg;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDEPasswordUnlock's natives (the GD native library): answers from GDScreens.
 */
@Implements(GDEPasswordUnlock.class)
public class ShadowGDEPasswordUnlock {

    @Implementation
    protected void handleClientUnlockRequest(long handle, LoginMsg request) {
        GDScreens.unlock(handle, request);
    }

    @Implementation
    protected void submitMatchingBiometry(long handle) {
        GDScreens.submitMatchingBiometry(handle);
    }
}
