/*
 * Sends both approval results to GDScreens; true marks the certificate request.
 */
package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.data.ActivationUnlockUI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for ActivationUnlockUI's natives (the GD native library): answers from GDScreens.
 */
@Implements(ActivationUnlockUI.class)
public class ShadowActivationUnlockUI {

    @Implementation
    protected static void processActivationRequestResult(boolean approved, long handle) {
        GDScreens.answerRequest(handle, approved, false);
    }

    @Implementation
    protected static void processCertificateSigningRequestResult(boolean approved, long handle) {
        GDScreens.answerRequest(handle, approved, true);
    }
}
