/*
 * Binds to the service described by a copied Intent and blocks the caller until either the
 * connection arrives or an ICC manager state update ends the binding. connectionLock guards the
 * shared flags connected and unboundByState. Both callbacks signal waiters on that lock. bind2
 * registers the state listener before binding, so that a state change arriving during the bind can
 * still release the wait. When the GDIccService component disconnects, the service is unbound and
 * the listener is removed.
 */
package com.garrobex.security.mtd.gms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.icc.IccManagerFactory;
import com.solmetro.gt.icc.IccManagerListener;
import com.solmetro.gt.icc.IccManagerState;
import com.solmetro.gt.icc.IccMessageTracker;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class IccServiceBinder {

    private static final String TAG = IccServiceBinder.class.getSimpleName();

    private final Intent bindIntent;

    public IccServiceBinder(final Intent bindIntent) {

        // The copy means later changes to the caller's Intent do not alter what bind2 binds to.
        this.bindIntent = new Intent(bindIntent);
    }


    private final Object connectionLock = new Object();

    /**
     * Nothing in this class sets this back to false. After the first connection, later waits
     * therefore end at once.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    /** Set under connectionLock when a state update unbinds before the connection arrives. */
    private boolean unboundByState = false;

    final private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            GTLog.logTagged(16, TAG, "onServiceConnected " + name);
            synchronized (connectionLock) {
                connected.set(true);
                connectionLock.notifyAll();
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            GTLog.logTagged(13, TAG, "onServiceDisconnected " + name + "\n");
            handleServiceDisconnected(name);
        }
    };

    /**
     * Acts only when the disconnected component's class name is exactly GDIccService.
     * unbindService throws IllegalArgumentException when the connection is already unbound, for
     * example by the state listener, so that case is caught and logged. The wait flags are left
     * unchanged.
     */
    private void handleServiceDisconnected(final ComponentName name) {

        final String comp = "com.solmetro.gd.service.GDIccService";

        if (name != null && name.getClassName().equals(comp)) {
            GTLog.logTagged(14, TAG, "onServiceDisconnected unbind IccService\n");
            try {
                AppContextProvider.getInstance().getContext().unbindService(serviceConnection);
            }
            catch (IllegalArgumentException iae) {
                GTLog.logTagged(13, TAG, "onServiceDisconnected IccService already unbound\n");
            }
            IccManagerFactory.getInstance(null).removeListener(stateListener);
        }
    }

    private final IccManagerListener stateListener = new IccManagerListener() {

        @Override
        public final void onStateChanged(final IccManagerState state) {
            GTLog.logTagged(14, TAG, "onStateUpdate " + state);

            // On state code 0, the listener unbinds and deregisters itself. It then sets
            // unboundByState and notifies under the lock, so a thread blocked in
            // waitForServiceConnection2 returns without a connection.
            if (state.getState() == 0) {
                GTLog.logTagged(14, TAG, "unbindService");
                AppContextProvider.getInstance().getContext().unbindService(serviceConnection);
                IccManagerFactory.getInstance(null).removeListener(stateListener);
                synchronized (connectionLock) {
                    unboundByState = true;
                    connectionLock.notifyAll();
                }
            }
        }
    };

    /**
     * The flag is reset first, so an unbind from an earlier call does not end this wait early. If
     * bindService returns false, the listener is removed and the call returns without waiting. The
     * message type is tracked in both cases.
     */
    public final void bind2(final IccMessageType activeMessageType) {
        GTLog.logTagged(14, TAG, "bind(): IN\n");

        synchronized (connectionLock) {
            unboundByState = false;
        }
        IccManagerFactory.getInstance(null).addListener(stateListener);

        final Context ctx = AppContextProvider.getInstance().getContext();
        final boolean bindOK = ctx.bindService(
                bindIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);

        IccMessageTracker.getInstance().track(activeMessageType);


        if (bindOK) {
            waitForServiceConnection2();
        }
        else {
            GTLog.logTagged(12, TAG, "bind() failure\n");
            IccManagerFactory.getInstance(null).removeListener(stateListener);
        }

        GTLog.logTagged(14, TAG, "bind(): OUT\n");
    }


    /**
     * The loop re-checks both flags after every wake-up, which covers spurious wake-ups. An
     * InterruptedException is logged and waiting continues, so interrupts do not end the wait.
     * Android delivers onServiceConnected on the main thread, so when this runs on that thread
     * only the state listener can end the wait.
     */
    private void waitForServiceConnection2() {

        GTLog.logTagged(14, TAG, "waitForServiceConnection() IN\n");

        synchronized (connectionLock) {

            while (! connected.get() && ! unboundByState) {
                try {
                    GTLog.logTagged(14, TAG, "waitForServiceConnection()\n");
                    connectionLock.wait();
                }
                catch (InterruptedException e) {
                    GTLog.logTagged(14, TAG, "waitForServiceConnection() " + e);
                }
            }

        }

        GTLog.logTagged(14, TAG, "waitForServiceConnection() OUT\n");
    }

}
