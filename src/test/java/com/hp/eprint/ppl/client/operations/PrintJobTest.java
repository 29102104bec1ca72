/*
 * Runs job operations through OperationProcessor against the stub, which serves PPL directory "0"
 * with printer "42". setUp activates a PPL account, sets the print source to FILEBROWSER, writes a
 * small PDF into the cache dir and wraps it in one PrintableDataContext, which both job creation
 * and upload use. findPrinter searches for "lobby" and takes the first service. create posts a job
 * for that service and requires HTTP 201. process returns its result directly, so each test reads
 * the answer straight from it.
 */
package com.hp.eprint.ppl.client.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchEnvelope;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchOperation;
import com.hp.eprint.ppl.client.operations.job.JobContentUploadOperation;
import com.hp.eprint.ppl.client.operations.job.JobCreationOperation;
import com.hp.eprint.ppl.client.operations.job.JobEnvelope;
import com.hp.eprint.ppl.client.operations.job.JobFetchOperation;
import com.hp.eprint.ppl.client.operations.job.JobMonitorOperation;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalEnvelope;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.ppl.PrintServer;

/** The rules under printing: upload progress, the server an operation goes to, printer pictures. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

    /**
     * Only the length and the exact bytes of this constant are asserted on.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();

    private PrintServer server;
    private GoodApplicationData app;
    private PrintableDataContext content;

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        server.addDirectory("0", "PPL", "HP ePrint");
        server.addPrinter("0", "42", "Lobby printer");
        app = PrintServerSetup.appWithPplServer(server);
        PrintServerSetup.activePplAccount(app, server, "ann@example.com");
        app.getApplicationSettings().setPrintSource("FILEBROWSER");

        File file = new File(app.getCacheDir(), "report.pdf");
        // Files.write creates or truncates report.pdf, so each test's file holds exactly the PDF
        // bytes.
        Files.write(file.toPath(), PDF);
        ArrayList<PrintableData> files = new ArrayList<PrintableData>();
        files.add(new PrintableData(file));
        content = app.createPrintableDataContext();
        content.setPrintableDataList(files);
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    private Service findPrinter() {
        DirectorySearchOperation search = new DirectorySearchOperation();
        search.setSearchQuery("lobby");
        OperationResult<DirectorySearchEnvelope> found = OperationProcessor.getInstance().process(search);
        // The first search result is taken without a size check, so an empty list throws
        // IndexOutOfBoundsException here rather than failing an assertion.
        return found.getEnvelope().getBody().getServices().get(0);
    }

    private Job create(Service printer) {
        // The job is created in the printer's own directory. The first job in the response body is
        // treated as the created one.
        OperationResult<JobEnvelope> created = OperationProcessor.getInstance().process(
                new JobCreationOperation(printer.getDirectory(), printer, content));
        assertEquals(201, created.getHttpCode());
        return created.getEnvelope().getBody().getJobs().get(0);
    }

    /**
     * Reads the first job the same way create does, but without checking the status code.
     */
    private static Job jobOf(OperationResult<JobEnvelope> result) {
        return result.getEnvelope().getBody().getJobs().get(0);
    }

    /** The listed job may be another object than the uploaded one; its progress still moves. */
    @Test
    public void uploadProgressReachesTheListedJob() {
        Job job = create(findPrinter());
        // The monitor response gives a job object parsed anew, and update places that object in
        // the app's job list. The upload then runs with the original job, so the listed object's
        // counters can only move by way of the list.
        Job listed = jobOf(OperationProcessor.getInstance().process(new JobMonitorOperation(job)));
        app.getJobList().update(listed);

        OperationProcessor.getInstance().process(new JobContentUploadOperation(job, content));
        assertEquals(PDF.length, listed.getTotalSize());
        // The total size equals PDF.length, and a totalSent above zero shows that at least some
        // bytes were counted against the listed job.
        assertTrue(listed.getTotalSent() > 0);
    }

    /** An operation with neither directory nor server goes to the PPL server. */
    @Test
    public void jobsAreFetchedFromThePplServer() {
        // A job is created first so the fetch has exactly one to return. The fetch operation is
        // built with no arguments, and a 200 answer holding that one job shows the request reached
        // the stub's PPL side.
        create(findPrinter());
        OperationResult<JobEnvelope> jobs = OperationProcessor.getInstance().process(new JobFetchOperation());
        assertEquals(200, jobs.getHttpCode());
        assertEquals(1, jobs.getEnvelope().getBody().getJobs().size());
    }

    /** A printer's picture arrives byte for byte. */
    @Test
    public void printerPictureIsNotAltered() {
        // The array mixes bytes above 0x7f, control bytes and zeros, so any text conversion on the
        // way would make the comparison fail.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0x0d, ' '};
        server.setGraphic("0", "42", png);
        OperationResult<ServiceGraphicRetrievalEnvelope> picture = OperationProcessor.getInstance().process(
                new ServiceGraphicRetrievalOperation(findPrinter().getDirectory(), "42"));
        assertArrayEquals(png, picture.getEnvelope().getImage());
    }
}
