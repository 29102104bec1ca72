package com.garrobex.security.mtd.context;

import android.content.Context;

/**
 * Holds the application context for the SDK classes that have none of their own (ICC, side
 * channel, device id). Whoever starts the SDK sets it once.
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
        return context;
    }

    public final void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
