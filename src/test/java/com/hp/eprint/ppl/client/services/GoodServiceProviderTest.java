/*
 * Simulates another app on the inter-container channel. The app's settings are created and stored,
 * the Dashboard is started and the main looper idled, and an IccPeer then connects and sends two
 * transferFile requests: the first without an attachment and the second with one. Each reply is
 * matched to its request by id. The test then waits for a Preview intent, opens that screen,
 * follows it to DirectorySearch, and reads the received bytes from the printable data context it
 * names.
 */
package com.hp.eprint.ppl.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.activities.Preview;
import com.hp.eprint.ppl.client.activities.directory.DirectorySearch;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.solmetro.gt.icc.IccPeer;
import com.solmetro.gt.ndkproxy.icc.IccJsonMessageCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;

import stubs.gt.ShadowIccConnection;

/** A13: another container app sends a file; GoodServiceProvider replies and the file opens in the preview. */
@RunWith(RobolectricTestRunner.class)
public class GoodServiceProviderTest {

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
    }

    @Test
    public void aPeerAppsFileIsAcknowledgedAndOpensInThePreview() throws Exception {
        GoodApplicationData app = GoodApplicationData.getInstance();
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        // Settings are created for version "1.0" with the terms accepted, and they are stored
        // before the Dashboard is started.
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        Screens.storeSettings(app);
        // the Dashboard sets GoodServiceProvider as the service listener once the SDK authorizes the app
        Screens.startDashboard();
        // Idling the main looper runs what the Dashboard posted before the peer connects.
        shadowOf(Looper.getMainLooper()).idle();

        IccPeer peer = new IccPeer(app, "com.example.notes");
        // try-with-resources closes the peer connection before the preview is awaited.
        try (ShadowIccConnection.Peer socket = peer.connect()) {
            // Request "1" carries no files. The reply carrying the same id must hold an error
            // member.
            socket.send(IccJsonMessageCodec.buildRequest("1", "com.good.gdservice.transfer-file", "1.0.0.0",
                    "transferFile", null).toString(), Collections.emptyMap());
            JSONObject refused = new JSONObject(socket.receive().json);
            assertEquals("1", refused.getString("id"));
            assertTrue(refused.has("error"));

            // Request "2" attaches notes.txt containing "notes". Its reply must carry id "2" and
            // no error.
            socket.send(IccJsonMessageCodec.buildRequest("2", "com.good.gdservice.transfer-file", "1.0.0.0",
                    "transferFile", null).toString(), Collections.singletonMap("notes.txt", "notes".getBytes()));
            JSONObject acknowledged = new JSONObject(socket.receive().json);
            assertEquals("2", acknowledged.getString("id"));
            assertTrue(!acknowledged.has("error"));
        }

        Intent preview = IccPeer.await(() -> {
            // Each call of the lambda removes one started intent, so activities started before the
            // Preview are consumed and dropped while it searches.
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && Preview.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        // Opening the Preview with its intent leads to DirectorySearch as the next started
        // activity. That intent's context id extra leads to a context whose first item reads back
        // as "notes".
        Screens.open(Preview.class, preview);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(DirectorySearch.class.getName(), search.getComponent().getClassName());
        try (InputStream in = app.getPrintableDataContext(search.getStringExtra("ePrint_PrintableDataContextId"))
                .getPrintableDataList().get(0).getStream()) {
            assertEquals("notes", new String(in.readAllBytes()));
        }
    }
}
