package com.solmetro.gd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Base class for receiving install/update/uninstall notifications for an
 * application.
 *
 */
public abstract class PackageMonitor extends Handler {
    /**
     * Subclasses must assign this; until they do, getInstance throws instead of returning null.
     */
    protected static PackageMonitor instance;
    
    /**
     * Accessor to return the PackageMonitor singleton reference.
     * 
     * @return     A reference to the singleton PackageMonitor instance.
     */
    public static PackageMonitor getInstance(){
        if (instance == null)
            throw new RuntimeException(
                    "GDPackageMonitor not initialized");

        return instance;
    }
    
    /**
     * Class constructor.
     */
    protected PackageMonitor(){
    }
    
    /**
     * Receiver for broadcast messages related to package installation/update/uninstallation.
     *
     */
    private final class PackageReceiver extends BroadcastReceiver {
        /**
         * Checks to see if this receiver should dispatch on a given event and begins handling the event.
         */
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Intents that shouldDispatch rejects are dropped here and never reach the handler.
            if (shouldDispatch(intent)) {
                dispatch(intent);
            }
        }
        
    }
    
    /**
     * Registers a PackageReceiver with the application context, using the
     * filter returned by createFilter.
     */
    public final void register() {
        final Context context = com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext();
        final IntentFilter filter = createFilter();
        // Each call registers a separate receiver. Calling register twice makes every matching
        // broadcast dispatch twice.
        context.registerReceiver(new PackageReceiver(), filter);
    }

    /**
     * Creates a Message object for the intent and sends it to this handler.
     * 
     * @param intent       An Intent specifying the action/event to perform.
     */
    private void dispatch(final Intent intent) {
        final Message message = createMessage(intent);
        // This queues the message on the looper this handler was created on. onMessage runs later
        // on that thread, not inside onReceive.
        sendMessage(message);        
    }

    /**
     * Creates a message to dispatch.
     * 
     * @param intent     The Intent object specifying the action/event to perform.
     * @return               The created Message object.
     */
    private Message createMessage(final Intent intent) {
        // Only the Bundle from toBundle travels with the message. Its what and arg fields stay at
        // zero, so onMessage must read the data.
        final Message message = new Message();
        message.setData(toBundle(intent));
        return message;
    }

    /**
     * Passes each received message on to onMessage.
     * 
     * @param msg         A Message object specifying the action/event to perform.
     */
    @Override
    public void handleMessage(final Message msg) {
        // Runs on this handler's looper thread for each message queued by dispatch.
        onMessage(msg);
    }

    /**
     * Abstract method to get information about the event this receiver is listening for.
     * 
     * @return A Bundle object of events related to PackageReceiver.
     */
    protected abstract Bundle toBundle(final Intent intent);

    /**
     * Abstract method to determine whether this receiver should dispatch on the event.
     * 
     * @return true if the event should be dispatched.
     */
    protected abstract boolean shouldDispatch(final Intent intent);

    /**
     * Abstract method to create an IntentFilter to register this receiver. 
     * 
     * @return    An IntentFilter object specifying the events the receiver should receive.
     */
    protected abstract IntentFilter createFilter();

    /**
     * Abstract routine used to handle an individual message.
     * @param msg The Message object to be handled.
     */
    protected abstract void onMessage(Message msg);
}
