/*
 * A lazily created singleton Disposable that forwards dispose to a DefaultDisposable set at
 * construction; no member replaces it.
 */
package com.solmetro.gd.utils;

public final class DelegatingDisposable implements Disposable {

    private Disposable delegate;

    private static DelegatingDisposable instance;

    public static DelegatingDisposable getInstance() {
        if (instance == null) {
            instance = new DelegatingDisposable();
        }
        return instance;
    }

    private DelegatingDisposable() {
        // Because the constructor sets the delegate, dispose never meets a null delegate.
        delegate = new DefaultDisposable();
    }

    @Override
    public final void dispose() {
        delegate.dispose();
    }
}
