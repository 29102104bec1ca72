/*
 * Launches an app by its id through an AppLauncher handler. execute is empty and never invokes its
 * callback, so launch is the only path that acts.
 */
package com.garrobex.security.mtd.launch;

import android.content.Context;

import com.solmetro.gd.AppLauncher;

public final class GdLauncher implements Task<Void> {

    final String appId;
    final AppLauncher gdHandler;


    public GdLauncher(String appId, AppLauncher gdHandler) {
        this.appId = appId;
        this.gdHandler = gdHandler;
    }

    public final void launch(Context context) {
        gdHandler.launch(appId, context);
    }

    @Override
    public final void execute(Callback<Void> callback, Context context) {

    }
}
