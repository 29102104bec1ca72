/*
 * Forwards inter-device messaging calls to an implementation loaded at runtime by class name
 * through the app context's class loader, through one shared instance. The first getInstance call
 * tries to load that class and call its static createInstance. On any failure the delegate stays
 * null, and only isWearableFrameworkSupported2 tries the link again. Every overridden method first
 * checks the delegate and throws an Error if it is missing, so callers are expected to test
 * support before messaging.
 */
package com.solmetro.gt.interdevice_icc;

import android.os.Bundle;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class InterDeviceHardwareAdaptor extends InterDeviceControl {

    // log TAG
    private static final String logTag = (InterDeviceHardwareAdaptor.class).getSimpleName();

    private Class wearableClass;
    private InterDeviceControl wearableControl;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static InterDeviceHardwareAdaptor instance = null;

    public static InterDeviceHardwareAdaptor getInstance() {

        if (instance == null) {
            instance = new InterDeviceHardwareAdaptor();
        }

        return instance;
    }

    private InterDeviceHardwareAdaptor( ) {

        // Attempt to link the GD Wearable Connectivity Library
        GTLog.logTagged(16, logTag,  "InterDeviceHardwareAdaptor()\n");

        attemptToLinkWearableLibrary();
    }

    /**
     * Loads the class through the application context's class loader and calls its no-argument
     * createInstance with a null target, which works only for a static method. The result is cast
     * to InterDeviceControl.
     */
    private void attemptToLinkWearableLibrary() {
        GTLog.logTagged(16, logTag,  "attemptToLinkWearableLibrary()\n");
        try {
            wearableClass = AppContextProvider.getInstance().getContext().getClassLoader().loadClass("com.solmetro.gt.wearsupport.GTWearInterDeviceControl") ;

            Method method = wearableClass.getMethod("createInstance");

            // A ClassCastException from this cast is caught by the generic Exception handler.
            wearableControl = (InterDeviceControl) method.invoke((Object) null);

            GTLog.logTagged(16, logTag,  "attemptToLinkWearableLibrary() SUCCESS\n");
            return; // no exception so return.
        } catch (ClassNotFoundException e) {
            GTLog.logTagged(12, logTag,  "ClassNotFoundException()\n");
        } catch (IllegalAccessException e) {
            GTLog.logTagged(12, logTag,  "IllegalAccessException()\n");
        } catch (NoSuchMethodException e) {
            GTLog.logTagged(12, logTag,  "NoSuchMethodException()\n");
        } catch (InvocationTargetException e) {
            GTLog.logTagged(12, logTag,  "InvocationTargetException()\n");
        } catch (Exception e) {
            GTLog.logTagged(12, logTag,  "Exception()" + e.toString() + "\n");
        } catch (Error e) {
            GTLog.logTagged(12, logTag,  "Error()" + e.toString() + "\n");
        }
        // Reached only on failure; wearableControl keeps its earlier value, which is null on the
        // first attempt.
        GTLog.logTagged(16, logTag,  "attemptToLinkWearableLibrary() FAILURE\n");
    }

    /**
     * Throws java.lang.Error rather than an Exception, so a caller's catch (Exception) block does
     * not intercept it.
     */
    private void checkWearableLinked( ) {
        if (wearableControl == null) {
            GTLog.logTagged(12, logTag,  "Wearable Interface is NULL\n");
            throw new Error("Error - GD Wearable Support Library not linked");
        }
    }


    /**
     * When not linked it retries the link and still returns false, so a later call can report true
     * once linking succeeds. It never returns true on the same call that linked.
     */
    public final boolean isWearableFrameworkSupported2( ) {
        if (wearableControl == null) {
            attemptToLinkWearableLibrary();
            GTLog.logTagged(14, logTag,  "isWearableFrameworkSupported() false\n");
            return (false);
        }
        GTLog.logTagged(14, logTag,  "isWearableFrameworkSupported() true\n");
        return (true);
    }

    // Methods for interDeviceMessaging
    @Override
    public void registerCallbackInterface(InterDeviceControlCallbackInterface idcci) {
        // Each delegating method below follows this check-then-forward pattern and passes the
        // delegate's return value straight back.
        checkWearableLinked();
        wearableControl. registerCallbackInterface( idcci);
    }

    @Override
    public void registerDeviceConnectedCallbackInterface(InterDeviceConnectedCallbackInterface idcci) {
        checkWearableLinked();
        wearableControl. registerDeviceConnectedCallbackInterface( idcci);
    }

    @Override
    public void setup( ) {
        checkWearableLinked();
        wearableControl.setup();
    }

    @Override
    public int connect( ) {
        checkWearableLinked();
        return( wearableControl.connect());
    }

    @Override
    public void disconnect( ) {
        checkWearableLinked();
        wearableControl.disconnect();
    }

    @Override
    public InterDeviceObject getLocalNode( ) {
        checkWearableLinked();
        return( wearableControl.getLocalNode());
    }

    @Override
    public Collection<InterDeviceObject> getConnectedNodes( ) {
        checkWearableLinked();
        return( wearableControl.getConnectedNodes());
    }

    @Override
    public int sendMessageToNode(String destinationNode, String address, Bundle rawData) {
        checkWearableLinked();
        return( wearableControl.sendMessageToNode(destinationNode, address, rawData));
    }

    @Override
    public int sendMessageToNode(String destinationNode, String address, String app, String messageType, String payload) {
        checkWearableLinked();
        return( wearableControl.sendMessageToNode(destinationNode, address, app, messageType, payload));
    }

    @Override
    public int sendMessage(String address, String app, String messageType, String payload) {
        checkWearableLinked();
        return(wearableControl.sendMessage(address, app, messageType, payload));
    }

    @Override
    public int sendMessage(String address, Bundle rawData) {
        checkWearableLinked();
        return( wearableControl.sendMessage(address, rawData));
    }
}
