/*
 * Holds one application context for code that has none of its own. A context set through
 * setContext wins; until one is set, getContext falls back to whatever DelegatingContextHolder
 * returns.
 */
package com.garrobex.security.mtd.context;

import android.content.Context;

import com.solmetro.gd.utils.DelegatingContextHolder;

/**
 * Gives the SDK classes that have none of their own (ICC, side channel, device id) the application
 * context: the one set here, else the one GD was initialized with.
 */
public final class AppContextProvider {

    private static final AppContextProvider instance = new AppContextProvider();

    private Context context;

    public static AppContextProvider getInstance() {
        return instance;
    }

    private AppContextProvider() {
    }

    public final Context getContext() {
        return context != null ? context : DelegatingContextHolder.getInstance().getContext();
    }

    public final void setContext(Context context) {
        // Keeps the application context when there is one, so a shorter-lived context passed in is
        // not the one held. A null argument throws NullPointerException here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
