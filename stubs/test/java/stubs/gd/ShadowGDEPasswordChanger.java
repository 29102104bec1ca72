package stubs.gd;

import com.garrobex.security.mtd.messages.RemoteUnlockRequest;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordChanger;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDEPasswordChanger's natives (the GD native library): answers from GDScreens.
 */
@Implements(GDEPasswordChanger.class)
public class ShadowGDEPasswordChanger {

    @Implementation
    protected List<String> getPasswordRules() {
        return GDScreens.passwordRules();
    }

    @Implementation
    protected UIDataResult changePassword(long handle, RemoteUnlockRequest request) {
        return GDScreens.changePassword(handle, request);
    }
}
