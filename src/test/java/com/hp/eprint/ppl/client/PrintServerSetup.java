package com.hp.eprint.ppl.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;

import stubs.ppl.PrintServer;

/**
 * Test helper: the app as it is on first start, with its PPL server setting pointing at a print
 * server stand-in.
 */
public final class PrintServerSetup {

    private PrintServerSetup() {
    }

    /** Settings and lists as a first start makes them; the PPL base URL is the stand-in's. */
    public static GoodApplicationData appWithPplServer(PrintServer server) {
        GoodApplicationData app = GoodApplicationData.getInstance();
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.getServerInfoByType("PPL").setBaseURL(server.getBaseUrl());
        app.retrieveClasses();
        // No location provider: the sync sends the stand-in location instead of waiting for a fix.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return app;
    }

    /** Waits for the app's sync and persister threads, so that none outlives the test. */
    public static void awaitBackgroundWork() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ePrintSync") || thread.getName().equals("ePrintPersister")) {
                thread.join(10000);
            }
        }
    }

    /** The PPL account, active on the server with the given address. */
    public static ServerInfo activePplAccount(GoodApplicationData app, PrintServer server, String email) {
        ServerInfo ppl = app.getServerInfoByType("PPL");
        ppl.setUserEmail(email);
        ppl.setUserTag(server.addActiveAccount(email));
        ppl.setActivationStatus(1);
        return ppl;
    }
}
