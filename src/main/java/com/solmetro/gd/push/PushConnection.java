package com.solmetro.gd.push;

import android.util.Log;

import com.solmetro.gd.ndkproxy.push.PushConnectionImpl;

/**
 * A single instance 'PushConnection' class is used to register a
 * PushConnectionListener object with GD and to manage the push connection.
 * 
 * @Deprecated This Object is a deprecated API. This API will be removed in a future
 * release of the GD SDK libraries.
 */
@Deprecated
public class PushConnection {

    private PushConnectionImpl impl = null;

    private static PushConnection instance;

    private PushConnection() {
        // The implementation is fetched once, when the singleton is built, and every public method
        // delegates to it.
        impl = PushConnectionImpl.getInstance();
    }

    /**
     * Identifies whether the push connection is established.
     *
     * @return true if the GD push channel connection has been established,
     * false otherwise.
     */
    public boolean isConnected() {
        return impl.isConnected();
    }

    /**
     * Sets or removes the PushListener object to receive event notifications from 
     * the PushConnection.
     * 
     * @param    listener   A reference to an implementation of the 
     * PushConnectionListener.
     */
    public void setListener(PushConnectionListener listener) {
        impl.setListener(listener);
    }

    /**
     * Causes the GD library to connect with the server.
     * 
     * @note A call to this method pairs with a call to disconnect to manage the connection state.
     * @Deprecated This API will be removed in a future release of the GD SDK libraries.
     */
    @Deprecated
    public void connect() {
        // A deprecation warning is logged on every call, before the request is delegated.
        Log.w("GD", "Usage of Deprecated GD SDK API, this API will be removed in a future release");
        impl.connect();
    }

    /**
     * Causes the GD to break the connection with the server.
     * 
     * @note A call to this method pairs with a call to connect to manage the connection state.
     * @Deprecated This API will be removed in a future release of the GD SDK libraries.
     */
    @Deprecated
    public void disconnect() {
        // Every call logs the warning too, so repeated connect and disconnect calls produce
        // repeated log lines.
        Log.w("GD", "Usage of Deprecated GD SDK API, this API will be removed in a future release");
        impl.disconnect();
    }

    /**
     * Accessor to return the PushConnection singleton reference.
     * 
     * @return     A reference to the singleton instance of the 
     * PushConnection object.
     */
    public static synchronized PushConnection getInstance() {
        // Synchronized, so that concurrent first calls still create only one wrapper instance.
        if (instance == null)
            instance = new PushConnection();
        return instance;
    }

}
