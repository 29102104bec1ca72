/*
 * Keeps one process-wide map from addresses to IccConnection objects, created lazily by
 * getInstance. Every remove call goes through removeConnection, which also drops all other
 * addresses still mapped to the same connection, so one removal detaches that connection
 * completely.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Iterator;

final class IccConnectionRegistrar extends HashMap {

    private static IccConnectionRegistrar instance;

    @Override
    public final Object remove(Object destination) {
        return this.removeConnection(destination);
    }

    static synchronized IccConnectionRegistrar getInstance() {
        
        if (instance == null)
            instance = new IccConnectionRegistrar();
        return instance;
    }

    private IccConnectionRegistrar() {
        super(4);
        GTLog.logTagged(16, "IccConnectionRegistrar::", "IccConnectionRegistrar()\n");
    }

    /**
     * Remove any address-to-connection mapping to the connection;
     * 
     * @param address an address
     */
    private IccConnection removeConnection(Object address) {

        // super.remove is needed here, since this.remove would re-enter removeConnection and
        // recurse without end.
        IccConnection connection = (IccConnection) super.remove(address);
        if (connection != null) {
            // see if it's mapped to any other address
            Iterator<String> i = keySet().iterator();
            while (i.hasNext()) {
                // Compares by reference, so only addresses that point to that same object are
                // unmapped.
                if (get(i.next()) == connection)
                    i.remove();
            }
        }
        return connection;
    }
}
