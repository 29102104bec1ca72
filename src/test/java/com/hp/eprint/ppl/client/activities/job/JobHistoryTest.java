/*
 * Checks the job history's order and the cancelling of a job from its details screen, against a
 * stub print server holding two jobs for one account. Both jobs are created before the sync, so
 * the history lists what the server reported. The details screen opens from the intent the history
 * started and cancels through the server. The test then waits until the details text shows the new
 * status.
 */
package com.hp.eprint.ppl.client.activities.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ppl.PrintServer;

/** A6: my printouts newest first, a job's details, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class JobHistoryTest {

    /**
     * Started inside the test; tearDown stops it after background work ends.
     */
    private PrintServer server;

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    @Test
    public void jobsAreListedNewestFirstAndOneIsCancelledFromItsDetails() throws Exception {
        server = PrintServer.start();
        server.addDirectory("0", "PPL", "HP ePrint");
        server.addPrinter("0", "42", "Lobby printer");
        GoodApplicationData app = PrintServerSetup.appWithPplServer(server);
        ServerInfo ppl = PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        server.addJob(ppl.getUserTag(), "0", "42", "READY");
        // The pause makes sure the PROCESSING job is added strictly after the READY one.
        Thread.sleep(5);
        String newest = server.addJob(ppl.getUserTag(), "0", "42", "PROCESSING");
        // Synced after both jobs exist, so the history gets both.
        PrintServerSetup.sync(app);
        app.getApplicationSettings().setTermsOfUserAccepted(true);

        JobHistory history = Screens.open(JobHistory.class, null).get();
        ListView jobs = history.findViewById(R.id.job_history_list);
        assertEquals(2, jobs.getCount());
        // Rows are printer name and status, newest job first.
        assertEquals("Lobby printer: PROCESSING", jobs.getItemAtPosition(0));
        assertEquals("Lobby printer: READY", jobs.getItemAtPosition(1));

        jobs.performItemClick(null, 0, 0);
        // The details screen is built from the intent the history started for the first row.
        JobDetails details = Screens.open(JobDetails.class, shadowOf(history).getNextStartedActivity()).get();
        TextView text = details.findViewById(R.id.job_details_text);
        assertEquals("Lobby printer: PROCESSING", text.getText().toString());
        details.findViewById(R.id.job_details_cancel).performClick();
        // Cancelling is asynchronous; the text changes once the CANCELLED status comes back.
        PrintServerSetup.until(() -> text.getText().toString().equals("Lobby printer: CANCELLED"));
        // The cancel button hides itself, and the job extra names the newest job, the one that was
        // cancelled.
        assertEquals(View.GONE, details.findViewById(R.id.job_details_cancel).getVisibility());
        assertEquals(newest, details.getIntent().getStringExtra("job"));
    }
}
