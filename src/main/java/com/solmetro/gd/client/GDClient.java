/*
 * Exposes the server's lock, wipe and branding data through native methods on a lazily created
 * singleton that keeps no state of its own. The logo is the one step done in Java: native code
 * returns its raw image bytes, which are decoded into a drawable against the delegating context's
 * resources.
 */
package com.solmetro.gd.client;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solmetro.gd.utils.DelegatingContextHolder;

/**
 * What the server has told the container: about a remote lock or a wipe, and the organization's
 * branding (logo and colour) for the SDK's screens.
 */
public final class GDClient {

    private static GDClient instance;

    private GDClient() {
    }

    public static synchronized GDClient getInstance() {
        if (instance == null) {
            instance = new GDClient();
        }
        return instance;
    }

    public native String getRemoteLockMessage();

    public native String getWipeDetails();

    public native boolean isBrandingEnabled();

    /**
     * The organization's colour (ARGB), or null.
     */
    public native Integer getBrandingColor();

    /**
     * The organization's logo, from the image the server sent, or null.
     */
    public Drawable getBrandingLogo() {
        // A null byte array means no logo was sent; null is returned without touching the context.
        byte[] image = getBrandingLogoImage();
        return image == null ? null : new BitmapDrawable(DelegatingContextHolder.getInstance().getContext().getResources(),
                BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    private native byte[] getBrandingLogoImage();
}
