package com.garrobex.security.mtd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrobex.security.mtd.logging.ExceptionLogger;

/** Background service started while package events are monitored. */
public class MTDBackgroundService extends Service {

    /**
     * The system creates services through a public no-argument constructor.
     */
    public MTDBackgroundService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Clients get an empty LocalBinder, which exposes no methods of the service.
        return this.binder;
    }

    /** Called after service creation, currently it only logs the call. */
    @Override
    public void onCreate() {
        super.onCreate();
        ExceptionLogger.logError(new Throwable(), CLASS_NAME, "");
    }


    /** Called to start the operation of the service, currently it only
     logs the call. Returns {@value Service#START_STICKY} so that the
     system restarts the service if it gets killed. */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ExceptionLogger.logError(new Throwable(), CLASS_NAME, "");
        return Service.START_STICKY; // Tells OS the service should be restarted if killed
    }


    /**
     Called before release of resources.
     */
    @Override
    public void onDestroy() {
        ExceptionLogger.logError(new Throwable(), CLASS_NAME, "");
        super.onDestroy();
    }


    public static Intent getLaunchIntent(final Context context) {
        // PackageEventManager uses this same intent both to start and to stop the service, so the
        // two calls always target the same component.
        ExceptionLogger.logError(new Throwable(), CLASS_NAME, "");
        return new Intent(context, MTDBackgroundService.class);
    }
    /**
     Defines the behaviour of the binding component.
     */
    final class LocalBinder extends Binder {


    }

    private final IBinder binder = new LocalBinder();
    private static final String CLASS_NAME = "MBS";
}
