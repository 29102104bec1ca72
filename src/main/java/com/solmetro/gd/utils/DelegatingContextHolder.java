/*
 * A lazily created singleton ContextHolder that forwards release, readiness and context lookups to
 * a swappable delegate. setDelegate replaces the delegate; reset runs InitChecker.check and then
 * restores GDInit.contextHolder. With no delegate, getContext returns null, isReady runs the check
 * and returns false, and release only runs the check.
 */
package com.solmetro.gd.utils;

import android.content.Context;

public final class DelegatingContextHolder implements ContextHolder {

    private static DelegatingContextHolder instance;

    public static DelegatingContextHolder getInstance() {
        if (instance == null) {
            instance = new DelegatingContextHolder();
        }
        return instance;
    }
    private ContextHolder delegate;

    private DelegatingContextHolder() {
    }

    public final void setDelegate(final ContextHolder delegate) {
        this.delegate = delegate;
    }

    /**
     * Points the holder back at the context that GD was initialized with.
     */
    public final void reset() {
        InitChecker.check();
        // The delegate takes whatever GDInit.contextHolder holds at this moment, so it may be
        // null.
        delegate = GDInit.contextHolder;
    }

    /**
     * @return whether GD holds a context
     */
    public final boolean isEnabled() {
        // Unlike isReady, this never runs InitChecker.check when there is no delegate; it simply
        // reports false.
        return delegate != null && delegate.isReady();
    }

    @Override
    public final void release() {
        if (delegate != null) {
            delegate.release();
        } else {
            InitChecker.check();
        }
    }

    @Override
    public final boolean isReady() {
        if (delegate != null) {
            return delegate.isReady();
        }
        // The check runs only when no delegate is set; with a delegate, the delegate's answer is
        // returned without it.
        InitChecker.check();
        return false;
    }

    @Override
    public final Context getContext() {
        if (delegate != null) {
            return delegate.getContext();
        }
        return null;
    }
}
