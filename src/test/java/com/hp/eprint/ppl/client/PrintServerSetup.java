/*
 * Sets up the shared GoodApplicationData singleton as a first start leaves it, with its PPL server
 * entry pointed at a PrintServer. The other helpers add active accounts on that server and drive
 * the main looper until background syncing finishes. Call appWithPplServer first, because the
 * account helpers read the server entries it creates. until polls in real time while idling the
 * Robolectric main looper. awaitBackgroundWork joins the app's named worker threads so that none
 * of them carries over into the next test.
 */
package com.hp.eprint.ppl.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.util.Date;
import java.util.function.BooleanSupplier;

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
        // The base settings must exist before getServerInfoByType("PPL") can return the entry
        // whose URL is replaced on the next line.
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.getServerInfoByType("PPL").setBaseURL(server.getBaseUrl());
        // Loads the stored lists into memory. AuthenticationTest relies on the same call to reload
        // lists after clearing them.
        app.retrieveClasses();
        // No location provider: the sync goes without a location instead of waiting for a fix.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return app;
    }

    /** Waits for the app's sync and persister threads, so that none outlives the test. */
    public static void awaitBackgroundWork() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ePrintSync") || thread.getName().equals("ePrintPersister")) {
                // Each join waits at most 10 s, and a thread still alive after that is left
                // running. Threads started after the getAllStackTraces snapshot are not seen.
                thread.join(10000);
            }
        }
    }

    /** The PPL account, active on the server with the given address. */
    public static ServerInfo activePplAccount(GoodApplicationData app, PrintServer server, String email) {
        ServerInfo ppl = app.getServerInfoByType("PPL");
        ppl.setUserEmail(email);
        // addActiveAccount returns the user tag under which the server knows the address. Status 1
        // is the value the tests assert for an activated account.
        ppl.setUserTag(server.addActiveAccount(email));
        ppl.setActivationStatus(1);
        return ppl;
    }

    /** The enterprise account, active on the server with the given address; its connection is trusted. */
    public static ServerInfo activeEnterpriseAccount(GoodApplicationData app, PrintServer server, String email) {
        // Stores an always-allow choice for the enterprise connection before the enterprise entry
        // is added.
        app.getApplicationSettings().setEnterpriseSSLState(new ServerSslState(new Date(), SavedSslState.user_allowed_always));
        ServerInfo enterprise = new ServerInfo();
        enterprise.setType("ENTERPRISE");
        enterprise.setBaseURL(server.getBaseUrl());
        enterprise.setUserEmail(email);
        enterprise.setUserTag(server.addActiveAccount(email));
        enterprise.setActivationStatus(1);
        // updateServerInfo adds the new entry, so getServerInfoByType("ENTERPRISE") finds it
        // afterwards.
        app.updateServerInfo(enterprise);
        return enterprise;
    }

    /** Runs the main looper until the condition holds, for the app's background tasks; fails after 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // wait counts only the 10 ms sleeps, so the error comes after about 2001 passes. Time
        // spent in the condition or in idle is not counted, so the real time can run past 20 s.
        for (int wait = 0; !condition.getAsBoolean(); wait += 10) {
            if (wait > 20000) {
                throw new AssertionError("Not reached in 20 s");
            }
            Thread.sleep(10);
            // Idling runs the tasks that background work posted to the main thread. Without it, a
            // condition set by those tasks would never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A sync of the app with its servers, waited for. */
    public static void sync(GoodApplicationData app) throws InterruptedException {
        // After these two calls isSynced is polled; awaitBackgroundWork then lets the persister
        // finish writing before the test reads storage.
        app.forceSync();
        app.checkSync();
        until(app::isSynced);
        awaitBackgroundWork();
    }
}
