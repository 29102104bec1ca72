/*
 * Answers every native call from GDScreens, keyed by the screen handle.
 */
package stubs.gd;

import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for BBDUIHelper's natives (the GD native library): answers from GDScreens.
 */
@Implements(BBDUIHelper.class)
public class ShadowBBDUIHelper {

    @Implementation
    protected static String getTitleKey(long handle) {
        return GDScreens.title(handle);
    }

    @Implementation
    protected static String getMessageKey(long handle) {
        return GDScreens.message(handle);
    }

    @Implementation
    protected static boolean isButtonEnabled(long handle) {
        return GDScreens.isButtonEnabled(handle);
    }

    @Implementation
    protected static boolean isCancelable(long handle) {
        return GDScreens.isCancelable(handle);
    }

    @Implementation
    protected static void onOk(long handle) {
        GDScreens.onOk(handle);
    }

    @Implementation
    protected static void onCancel(long handle) {
        GDScreens.onCancel(handle);
    }

    @Implementation
    protected static void onHelp(long handle) {
        GDScreens.onHelp(handle);
    }

    @Implementation
    protected static void cancelActivation(long handle) {
        GDScreens.cancelActivation(handle);
    }
}
