/*
 * Runs the system print plug-in end to end against a stub print server: a directory with two
 * printers is synced into the app, printer discovery is started, and a job queued by a fake
 * spooler goes through the job pipeline until the server holds the uploaded PDF. The spooler is a
 * dynamic proxy over IPrintServiceClient that records state changes in a shared PrintJobInfo and
 * writes the document bytes when asked for them. tearDown destroys the job processor and waits for
 * background work before stopping the server, so pending work finishes while the server is still
 * up.
 */
package com.hp.eprint.ppl.client.printframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintJob;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.JobStatus;
import com.hp.eprint.ppl.client.services.JobProcessorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.ppl.PrintServer;

/** A9: the system print plug-in lists the enterprise printers and prints a PDF through the job pipeline. */
@RunWith(RobolectricTestRunner.class)
public class HPPrintServiceTest {

    /**
     * Written by the fake spooler as the job's document and compared with the file the server
     * received.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();

    private PrintServer server;
    /**
     * Started inside the test, so tearDown's destroy assumes the test got at least that far.
     */
    private ServiceController<JobProcessorService> processor;

    @After
    public void tearDown() throws InterruptedException {
        processor.destroy();
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    @Test
    public void enterprisePrintersAreDiscoveredAndAQueuedPdfIsPrinted() throws Exception {
        server = PrintServer.start();
        // One directory, id "9", holding printers "1" and "2" named Floor 3 and Floor 4.
        server.addDirectory("9", "ENTERPRISE", "Corp");
        server.addPrinter("9", "1", "Floor 3");
        server.addPrinter("9", "2", "Floor 4");
        // Points the app at the stub server, activates an enterprise account and syncs, so the
        // directory is known before discovery starts.
        GoodApplicationData app = PrintServerSetup.appWithPplServer(server);
        PrintServerSetup.activeEnterpriseAccount(app, server, "bob@corp.example.com");
        PrintServerSetup.sync(app);
        // The job processor service must be running for a queued job to move on to READY and be
        // uploaded.
        processor = Robolectric.buildService(JobProcessorService.class).create().startCommand(0, 1);

        HPPrintService service = Robolectric.setupService(HPPrintService.class);
        HPPrinterDiscoverySession discovery = (HPPrinterDiscoverySession) service.onCreatePrinterDiscoverySession();
        // An empty priority list; discovery runs in the background and fills in printers later.
        discovery.onStartPrinterDiscovery(new ArrayList<PrinterId>());
        // The main thread that starts the discovery does not wait for the directory search.
        assertTrue(discovery.getPrinters().isEmpty());
        // Polls until both printers arrive; they are expected in the order they were added to the
        // server.
        PrintServerSetup.until(() -> discovery.getPrinters().size() == 2);
        List<String> names = new ArrayList<String>();
        for (PrinterInfo printer : discovery.getPrinters()) {
            names.add(printer.getName());
        }
        assertEquals(List.of("Floor 3", "Floor 4"), names);

        // The print spooler's side: a queued job for Floor 3 whose document is a PDF.
        PrintJobInfo info = ReflectionHelpers.callConstructor(PrintJobInfo.class);
        info.setId(new PrintJobId());
        // Index 0 is Floor 3, which the final assertion on the job's service checks.
        info.setPrinterId(discovery.getPrinters().get(0).getId());
        info.setState(PrintJobInfo.STATE_QUEUED);
        info.setDocumentInfo(new PrintDocumentInfo.Builder("report").build());
        // setPrintJobState stores args[1] as the new state, which is what the completion wait
        // watches; writePrintJobData writes the PDF into the descriptor in args[0] and closes it
        // so the reader sees end of data; getPrintJobInfo returns the shared info; every other
        // call returns null.
        IPrintServiceClient spooler = (IPrintServiceClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPrintServiceClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPrintJobState")) {
                        info.setState((Integer) args[1]);
                        return true;
                    } else if (method.getName().equals("writePrintJobData")) {
                        try (FileOutputStream out = new FileOutputStream(((ParcelFileDescriptor) args[0]).getFileDescriptor())) {
                            out.write(PDF);
                        }
                    }
                    return method.getName().equals("getPrintJobInfo") ? info : null;
                });
        // PrintJob's constructor is not public; it is built from the service, the queued info and
        // the proxy spooler.
        service.onPrintJobQueued(ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(Context.class, service),
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(IPrintServiceClient.class, spooler)));

        // Two separate waits: the spooler must see the job completed, and the app's first job must
        // reach READY.
        PrintServerSetup.until(() -> info.getState() == PrintJobInfo.STATE_COMPLETED);
        PrintServerSetup.until(() -> !app.getJobList().getJobs().isEmpty()
                && app.getJobList().getJobs().get(0).getStatus().getJobStatus() == JobStatus.READY);
        Job job = app.getJobList().getJobs().get(0);
        assertEquals("Floor 3", job.getService().getName());
        // The server keeps the upload under the job's id with the name report.pdf, and its bytes
        // must match the spooled PDF.
        assertArrayEquals(PDF, server.uploadedFile(job.getId(), "report.pdf"));
    }
}
