package com.solmetro.gd.ndkproxy.mtd;

import com.solmetro.gd.mtd.GDSafeUrl;

/**
 * Asks the native library whether a URL is safe; it answers through the GDSafeUrl's
 * onCheckUrlResponse, on its own thread or at once.
 */
public final class GDSafeUrlImpl {

    /**
     * No Java code reads this field; the native side reaches onCheckUrlResponse through it.
     */
    private final GDSafeUrl safeUrl;

    public GDSafeUrlImpl(final GDSafeUrl safeUrl) {
        this.safeUrl = safeUrl;
    }

    public native void checkUrl(String url);
}
