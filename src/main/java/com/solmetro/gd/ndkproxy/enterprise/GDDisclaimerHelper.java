/*
 * Fetches the policy's disclaimer text from native code.
 */
package com.solmetro.gd.ndkproxy.enterprise;

/**
 * The disclaimer text the enterprise policy sets.
 */
public final class GDDisclaimerHelper {

    private GDDisclaimerHelper() {
    }

    public static native String getDisclaimerText();
}
