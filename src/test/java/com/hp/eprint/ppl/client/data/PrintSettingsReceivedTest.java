/*
 * Drives the print-settings path against the stub. The app is synced with an active enterprise
 * account, so its directory list holds directory "9". getPrintSettings records a start of
 * GetPrintSettingsService, which the test then runs by hand. The test then polls until the options
 * appear on the same Directory object.
 */
package com.hp.eprint.ppl.client.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.services.GetPrintSettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ppl.PrintServer;

/**
 * A14: GetPrintSettingsService fetches an enterprise directory's print options, and the
 * PrintSettingsReceiver that the app registers keeps them with their directory.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsReceivedTest {

    @Test
    public void fetchedPrintOptionsAreKeptWithTheirDirectory() throws Exception {
        PrintServer server = PrintServer.start();
        server.addDirectory("9", "ENTERPRISE", "Corp");
        // The bitmask is only what the stub serves. The test checks which directory the options
        // belong to, not their content.
        server.setJobSettingsBitmask("9", 127);
        GoodApplicationData app = PrintServerSetup.appWithPplServer(server);
        PrintServerSetup.activeEnterpriseAccount(app, server, "bob@corp.example.com");
        PrintServerSetup.sync(app);

        Directory corp = app.getDirectoryList().getEnterpriseDirectory();
        app.getPrintSettings(corp);
        // Robolectric records started services without running them, so the intent left by
        // getPrintSettings is taken from the shadow and handed to a built GetPrintSettingsService.
        Robolectric.buildService(GetPrintSettingsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The options arrive asynchronously, so the test polls until they are non-null before
        // reading them.
        PrintServerSetup.until(() -> corp.getPrintOptions() != null);
        assertEquals("9", corp.getPrintOptions().getDirectory());
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }
}
