package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.data.EasyActivationSelectionUI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for EasyActivationSelectionUI's native (the GD native library): answers from GDScreens.
 */
@Implements(EasyActivationSelectionUI.class)
public class ShadowEasyActivationSelectionUI {

    @Implementation
    protected void setupWithAccessKey(long handle, boolean close) {
        GDScreens.setupWithAccessKey(handle, close);
    }
}
