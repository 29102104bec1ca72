/*
 * Follows a print job from the preview through the printer search to the job processor, the job
 * history, the broadcasts and the completion notification, and checks the search's empty and
 * refused cases. setUp starts a stub print server with one directory and two printers, activates
 * an account on it, syncs, and stores the settings so screens open in that state. Screens and
 * services launch nothing by themselves here. The tests take each started activity or service from
 * the application's shadow and build it with Robolectric. Services are matched by class name
 * because others are started along the way.
 */
package com.hp.eprint.ppl.client.activities.directory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.activities.Preview;
import com.hp.eprint.ppl.client.activities.job.JobHistory;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.JobStatus;
import com.hp.eprint.ppl.client.services.JobProcessorService;
import com.hp.eprint.ppl.client.services.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.ppl.PrintServer;

/** A5: from the preview to a picked printer; the job is uploaded and followed to its end, with notifications and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchTest {

    /**
     * A minimal PDF whose exact bytes are compared with what the server received.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();
    /**
     * Prefix of the app's broadcast actions; the checks append the action's suffix.
     */
    private static final String ACTION = "com.hp.eprint.ppl.client.intent.action.";

    private PrintServer server;
    private GoodApplicationData app;
    /**
     * Set only by the print test; tearDown destroys it so its worker stops before the next test.
     */
    private ServiceController<JobProcessorService> processor;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        server.addDirectory("0", "PPL", "HP ePrint");
        server.addPrinter("0", "42", "Lobby printer");
        server.addPrinter("0", "43", "Hall printer");
        app = PrintServerSetup.appWithPplServer(server);
        PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        PrintServerSetup.sync(app);
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        Screens.storeSettings(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (processor != null) {
            processor.destroy();
        }
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    /**
     * Runs a search the way the keyboard's search action does; results arrive asynchronously, so
     * it waits until the list holds exactly count rows.
     */
    private ListView printers(DirectorySearch search, String keywords, int count) throws InterruptedException {
        TextView field = search.findViewById(R.id.directory_search_keywords);
        field.setText(keywords);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView printers = search.findViewById(R.id.directory_search_list);
        PrintServerSetup.until(() -> printers.getAdapter().getCount() == count);
        return printers;
    }

    private Intent started(Class<?> service) {
        Intent intent;
        do {
            // Intents for other services are taken and discarded; if none matches, the queue runs
            // dry and the null intent throws.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // Loops over an array copy of the recorded broadcasts, so broadcasts added meanwhile do
        // not disturb the loop.
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void aPreviewedFileIsPrintedAndFollowedToTheEnd() throws Exception {
        File pdf = Files.createTempFile("report", ".pdf").toFile();
        Files.write(pdf.toPath(), PDF);
        // The preview is run through its whole lifecycle; all it must do is start the search
        // screen, which is taken from the queue next.
        Screens.open(Preview.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).pause().stop().destroy();
        DirectorySearch search = Screens.open(DirectorySearch.class, shadowOf(app).getNextStartedActivity()).get();
        // The keyword lobby leaves one of the two printers, and the list items are printer names.
        ListView printers = printers(search, "lobby", 1);
        assertEquals("Lobby printer", printers.getItemAtPosition(0));

        printers.performItemClick(null, 0, 0);
        // Choosing the printer submits the job, and the search screen finishes once that is done.
        PrintServerSetup.until(search::isFinishing);
        JobHistory history = Screens.open(JobHistory.class, shadowOf(app).getNextStartedActivity()).get();
        Job job = app.getJobList().getJobs().get(0);

        // The Dashboard starts the processor too: one worker takes the jobs.
        processor = Robolectric.buildService(JobProcessorService.class, started(JobProcessorService.class))
                .create().startCommand(0, 1).startCommand(0, 2);
        // Counting threads by name shows that the second start command did not add another worker.
        int workers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            workers += thread.getName().equals("JobProcessor Thread") ? 1 : 0;
        }
        assertEquals(1, workers);

        // RATE_APP is awaited as the end of the run; by then the job must be READY.
        PrintServerSetup.until(() -> broadcasts().contains(ACTION + "RATE_APP"));
        assertEquals(JobStatus.READY, app.getJobList().get(job.getId()).getStatus().getJobStatus());
        ListView jobs = history.findViewById(R.id.job_history_list);
        // The open history screen updates itself to the final status.
        PrintServerSetup.until(() -> "Lobby printer: READY".equals(jobs.getItemAtPosition(0)));
        assertEquals(app.getString(R.string.rate_title, app.getString(R.string.app_name_notification)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The server received exactly the PDF's bytes, stored under the job id and the temp file's
        // name.
        assertArrayEquals(PDF, server.uploadedFile(job.getId(), pdf.getName()));
        assertTrue(broadcasts().contains(ACTION + "JOB_PROGRESS_CHANGED"));
        assertTrue(broadcasts().contains(ACTION + "JOB_COMPLETED"));

        // Background data is allowed in the connectivity shadow before the notification service
        // runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // The notification service recorded during the run is built from its intent and given one
        // start command.
        Robolectric.buildService(NotificationService.class, started(NotificationService.class)).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The first posted notification carries the success text.
        assertEquals(app.getString(R.string.job_successfully_sent), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void noPrintersFoundAndARefusedJobAreShown() throws Exception {
        // A context with no printable data in it, so the job sent from it is refused.
        String nothing = app.createPrintableDataContext().getId();
        DirectorySearch search = Screens.open(DirectorySearch.class,
                new Intent().putExtra("ePrint_PrintableDataContextId", nothing)).get();
        // A keyword that matches no printer gives zero rows and shows the empty view.
        ListView printers = printers(search, "basement", 0);
        PrintServerSetup.until(() -> search.findViewById(R.id.directory_search_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, printers.getAdapter().getCount());

        // An empty search lists both printers; choosing the first sends a job with no files.
        printers(search, "", 2).performItemClick(null, 0, 0);
        PrintServerSetup.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // The server's refusal is shown word for word in an alert, and the search screen stays
        // open.
        assertEquals("Files and the accepted disclaimer are required", shadowOf(message).getMessage());
        assertFalse(search.isFinishing());
    }
}
