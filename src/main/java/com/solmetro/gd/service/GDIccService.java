package com.solmetro.gd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the inter-container commands (action com.solmetro.gd.intent.action.ACTION_ICC_COMMAND)
 * that other applications send through a service.
 */
public final class GDIccService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
