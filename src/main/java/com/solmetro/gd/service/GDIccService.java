/*
 * ICC commands arriving by start or bind are handed to IccServices.receive, together with the
 * component that sent them. The service keeps no state and does nothing else.
 */
package com.solmetro.gd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrobex.security.mtd.bridge2.IccServices;
import com.solmetro.gt.icc.IccIntents;

/**
 * Receives the inter-container commands (action com.solmetro.gd.intent.action.ACTION_ICC_COMMAND)
 * that other applications send through a service, started or bound, and hands them to the ICC
 * engine; while the container is locked they wait there.
 */
public final class GDIccService extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        IccServices.receive(this, intent, IccIntents.getSendingComponent(intent));
        // START_NOT_STICKY: if killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        IccServices.receive(this, intent, IccIntents.getSendingComponent(intent));
        // The binder carries no calls; binding only delivers the intent. Android calls onBind once
        // for equal intents and reuses the binder, so later equal binds do not reach receive
        // again.
        return new Binder();
    }
}
