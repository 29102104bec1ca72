/*
 * Supplies HTTP clients to the base connection manager by delegating both overridden factory
 * methods to the network manager reached through the GoodApplicationData singleton, passing the
 * connection and socket timeouts through unchanged.
 */
package com.hp.eprint.ppl.client.core.service;

import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.ttauthlib.service.BaseConnectionManagerService;

import java.io.IOException;

/**
 * The Class ConnectionManagerService.
 */
public class ConnectionManagerService extends BaseConnectionManagerService {

    /**
     * @see com.hp.ttauthlib.service.BaseConnectionManagerService#
     * getDefaultHttpClient(int, int)
     */
    @Override
    protected DefaultHttpClient getDefaultHttpClient(final int connectionTimeout, 
                    final int socketTimeout) throws IOException {
        // GoodApplicationData.getNetworkManager() constructs a new NetworkManager on each call, so
        // every client request goes through a freshly built manager.
        DefaultHttpClient mClient = GoodApplicationData.getInstance().getNetworkManager().
                        getDefaultHttpClient(connectionTimeout, socketTimeout);
        return mClient;
    }

    /**
     * @see com.hp.ttauthlib.service.BaseConnectionManagerService
     * #getTrustAllCertsDefaultHttpClient(int, int)
     */
    @Override
    protected DefaultHttpClient getTrustAllCertsDefaultHttpClient(final int connectionTimeout,
                    final int socketTimeout) throws IOException {
        // Same path as the default client, differing only in which network-manager method is
        // invoked.
        DefaultHttpClient mClient = GoodApplicationData.getInstance().getNetworkManager().
                        getTrustAllCertsDefaultHttpClient(connectionTimeout, socketTimeout);
        return mClient;
    }
}
