package com.garrobex.security.mtd.guard;

import android.content.Context;
import android.os.Build;

/**
 * Picks the guard by API version: {@link NoOpGuard} below API 28,
 * {@link PlatformGuard} from API 28 on.
 */
public final class VersionGuard implements Guard {

    /**
     * Chosen once in the constructor and never replaced, so the API level is checked only once per
     * instance.
     */
    private Guard delegate;

    public VersionGuard(final Context context) {
        // P is API 28; below it, enforce() does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            delegate = new NoOpGuard();
        else
            delegate = new PlatformGuard(context);
    }

    @Override
    public final void enforce() {
        delegate.enforce();
    }

    /**
     * Implements the Guard interface but doesn't do anything.
     */
    private static final class NoOpGuard implements Guard {
        private NoOpGuard() {
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public final void enforce() {
        }
    }
}
