/*
 * Binds to another app's service by package and class name, reads a device-ID object from it once
 * connected, and passes that object to a listener supplied by the caller. A single shared instance
 * holds the current connection, the listener and the last object received. Each bind call replaces
 * the listener and unbinds any earlier connection before binding again. The application context
 * must be set in AppContextProvider before binding, or binding throws.
 */
package com.garrobex.security.mtd.deviceidclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.provider.DeviceIdInterface;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class DeviceIdConsumer {
    private ServiceConnection connection = null;
    private DeviceIdListener listener;
    private DeviceIdInterface remoteService;
    /**
     * Starts as an empty ID with status 0 and keeps the last value received, so a failed remote
     * call still has an object to report to the listener.
     */
    private BBDDeviceIDObject deviceIdObject ;
    private static DeviceIdConsumer instance = null;
    
    /**
     * Lazily creates the one shared instance; synchronized so two concurrent first calls cannot
     * create two instances.
     */
    public static synchronized  DeviceIdConsumer getInstance(){
        if (instance == null){
            instance = new DeviceIdConsumer();
        }
        return instance;
    }
    
    private DeviceIdConsumer() {
        deviceIdObject = new BBDDeviceIDObject("", 0);
    }

    private ServiceConnection createServiceConnection(){
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder boundService) {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected \n");
                remoteService = DeviceIdInterface.DeviceIdStub.asInterface(boundService);
                try {
                    // The device ID is read once on every connection, and the listener is called
                    // whether or not the read succeeds.
                    deviceIdObject = remoteService.getDeviceId();
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected DeviceId :" + deviceIdObject.getDeviceId()+" Status : "+deviceIdObject.getStatus());
                    listener.onDeviceIdReceived(deviceIdObject);
                } catch (RemoteException e) {
                    GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer::onServiceConnected Exception!!! \n");
                    e.printStackTrace();
                    // On a remote failure the listener still gets the previous or initial object,
                    // so it is notified once per connection either way.
                    listener.onDeviceIdReceived(deviceIdObject);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer::onServiceDisconnected \n");
            }
        };
    }

    /**
     * Throws if no context is set, and returns false without binding when the listener or package
     * name is null or empty. Returns true only when bindService accepts the request; the ID then
     * arrives later through onServiceConnected.
     */
    public boolean bindDeviceIdService( DeviceIdListener listenerParam, String pkgName, String className){
        if (AppContextProvider.getInstance().getContext() == null) { 
            throw new RuntimeException("context not set");
        }
        if(listenerParam == null || pkgName == null || pkgName.length() <=0 ){
            return false;
        }
        listener = listenerParam;
        Intent destServiceIntent = new Intent();
        destServiceIntent.setClassName(pkgName, className);
   
        // Unbinding the earlier connection first keeps at most one live binding from this
        // instance.
        if (connection != null) {        	
            AppContextProvider.getInstance().getContext().unbindService(connection);        	
        }
        connection = createServiceConnection();
        GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer::BIND SERVICE to " + pkgName + "\n");
        if (!AppContextProvider.getInstance().getContext().bindService(destServiceIntent, connection,
                Context.BIND_AUTO_CREATE)) {
        	GTLog.logMessage(12, "GTDeviceID::DeviceIDConsumer::BIND SERVICE to " + pkgName + " FAILED \n");
            // Cleared so a later bind call does not unbind a connection that was never bound.
            connection = null;
            return false;
        } else {
            GTLog.logMessage(16, "GTDeviceID::DeviceIDConsumer:: BIND SERVICE to " + pkgName + " SUCCESS \n");
        }
        return true;
    }
}
