/*
 * Lets bound components get fresh HTTP clients without knowing how they are built. onBind always
 * returns the same binder. Its one call asks the subclass for a standard client and a trust-all
 * client with the same timeouts, and pairs them in an HttpClientConnection.
 */
package com.hp.ttauthlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hp.ttauthlib.network.HttpClientConnection;
import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * A bound service that hands out the HTTP clients of the application: a standard one and one
 * that trusts every certificate. Subclasses make the clients.
 */
public abstract class BaseConnectionManagerService extends Service {

    private final IBinder binder = new LocalBinder();

    protected abstract DefaultHttpClient getDefaultHttpClient(int connectionTimeout, int socketTimeout)
            throws IOException;

    protected abstract DefaultHttpClient getTrustAllCertsDefaultHttpClient(int connectionTimeout, int socketTimeout)
            throws IOException;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** What a bound client gets. */
    public class LocalBinder extends Binder {

        /** A new pair of clients with the given timeouts in milliseconds. */
        public HttpClientConnection getHttpClientConnection(int connectionTimeout, int socketTimeout)
                throws IOException {
            // As an inner class it calls the service's own factory methods. Each call builds new
            // clients, and if the first factory throws, the second is never asked.
            return new HttpClientConnection(getDefaultHttpClient(connectionTimeout, socketTimeout),
                    getTrustAllCertsDefaultHttpClient(connectionTimeout, socketTimeout));
        }
    }
}
