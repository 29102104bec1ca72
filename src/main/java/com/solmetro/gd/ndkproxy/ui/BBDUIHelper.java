/*
 * Each method takes the native handle of a screen, as returned by BaseUI.getNativeHandle. Getters
 * return the localization keys and the flags the native side holds for that screen; the on*
 * methods report a user action to it.
 */
package com.solmetro.gd.ndkproxy.ui;

/**
 * What the native side knows about one of its screens, addressed by the screen's native handle,
 * and the buttons the user presses on it.
 */
public final class BBDUIHelper {

    private BBDUIHelper() {
    }

    public static native String getTitleKey(long handle);

    public static native String getMessageKey(long handle);

    public static native String getHelpKey(long handle);

    public static native boolean isButtonEnabled(long handle);

    public static native boolean isHelpEnabled(long handle);

    public static native boolean isCancelable(long handle);

    /**
     * Java does nothing else on a press; the native side decides what follows for the screen with
     * this handle.
     */
    public static native void onOk(long handle);

    public static native void onCancel(long handle);

    public static native void onBottomButton(long handle);

    public static native void onHelp(long handle);

    /**
     * Unlike CancelHandler, this call is tied to the screen with this handle.
     */
    public static native void cancelActivation(long handle);
}
