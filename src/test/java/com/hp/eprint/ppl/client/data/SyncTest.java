/*
 * Tests sync and storage in the app data layer against a stub that serves PARTNER directory "7"
 * with one printer. The sync helper forces a sync, blocks on the app's lockObject until isSynced
 * is true, and then waits for background work, so assertions see the state the sync left behind.
 * setUp gives each test a fresh app. tearDown stops the stub only after background work ends.
 */
package com.hp.eprint.ppl.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.job.JobList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import stubs.ppl.PrintServer;

/** The rules under the sync and its storage: a refused account, erased data, the distance unit. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private PrintServer server;
    private GoodApplicationData app;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        server.addDirectory("7", "PARTNER", "Hotel lobby");
        server.addPrinter("7", "42", "Lobby printer");
        app = PrintServerSetup.appWithPplServer(server);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    private void sync() throws InterruptedException {
        app.forceSync();
        app.checkSync();
        // The loop holds lockObject and checks isSynced again after every wakeup, so a spurious
        // wakeup cannot end the wait early. It blocks for good if the sync never notifies
        // lockObject.
        synchronized (app.lockObject) {
            while (!app.isSynced()) {
                app.lockObject.wait();
            }
        }
        PrintServerSetup.awaitBackgroundWork();
    }

    @Test
    public void anAccountTheServerRefusesIsReset() throws Exception {
        ServerInfo ppl = PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        // Removing the account on the stub after activation makes the server refuse it during the
        // next sync.
        server.removeAccount(ppl.getUserTag());

        sync();
        assertEquals(-1, ppl.getActivationStatus());
        assertNull(ppl.getUserTag());
        // Directory "7" still exists on the stub, so its absence shows that the reset also drops
        // the synced directories.
        assertNull(app.getDirectoryList().get("7"));
    }

    /** eraseData removes the file from the SDK file system, where persistData wrote it. */
    @Test
    public void erasedDataIsGone() {
        // The write is confirmed by a retrieve before the erase, so a null afterwards can only
        // come from eraseData.
        PersistenceManager persistence = new PersistenceManager(app);
        persistence.persistData(JobList.class, new JobList());
        assertNotNull(persistence.retrieveData(JobList.class));

        assertTrue(persistence.eraseData(JobList.class));
        assertNull(persistence.retrieveData(JobList.class));
    }

    /** Miles only where they are used; kilometres elsewhere. */
    @Test
    public void distanceUnitFollowsTheCountry() {
        // The default locale is process-wide, so it is saved and restored in finally. Otherwise
        // later tests in the same JVM would run under Locale.US.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // Under FRANCE the unit is 1. After the stored unit is set to 0 and the locale becomes
            // US, the result is 2, so with 0 stored the value still follows the default locale.
            assertEquals(1, app.getDistanceUnit());
            app.getApplicationSettings().setDistanceUnit(0);
            Locale.setDefault(Locale.US);
            assertEquals(2, app.getDistanceUnit());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
