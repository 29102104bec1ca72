/*
 * Abstract base for services whose work arrives as intents, which subclasses handle one at a time
 * in onHandleIntent.
 */
package com.garrobex.security.mtd.datacollection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the data collection service: a service that is bound by its manager and started with
 * the intents of its alarms.
 */
public abstract class BaseService extends Service {

    protected abstract void onHandleIntent(Intent intent);

    /**
     * Overwrites any component the intent already names with serviceClass, then starts it; the
     * action and extras stay as given.
     */
    static void startServiceOfClass(final Context context, final Class<? extends Service> serviceClass, final Intent intent) {
        context.startService(intent.setClass(context, serviceClass));
    }
}
