/*
 * Hands the resolver to native code once, during construction; after that, native code queries it
 * directly.
 */
package com.solmetro.gd.ndkproxy;

import com.garrobex.security.mtd.matcher.Resolver;

/**
 * Native peer of the device integrity probes: the native side configures the resolver and asks it
 * for the probes' answers.
 */
public final class GDCommonInterface {

    public GDCommonInterface(final Resolver resolver) {
        ndkInit(resolver);
    }

    private native void ndkInit(Resolver resolver);
}
