package stubs.gd;

import com.garrobex.security.mtd.messages.ActivationMsg;
import com.solmetro.gd.ndkproxy.ui.GDActivationDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GDActivationDelegate's native (the GD native library): answers from GDScreens.
 */
@Implements(GDActivationDelegate.class)
public class ShadowGDActivationDelegate {

    @Implementation
    protected static void requestActivation(ActivationMsg request) {
        GDScreens.requestActivation(request);
    }
}
