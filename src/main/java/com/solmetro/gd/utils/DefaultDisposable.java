/*
 * Disposing releases the holder's context, so it must not be called while GD still needs it.
 */
package com.solmetro.gd.utils;

/**
 * Disposing releases the application context that GD holds.
 */
public final class DefaultDisposable implements Disposable {

    @Override
    public final void dispose() {
        DelegatingContextHolder.getInstance().release();
    }
}
