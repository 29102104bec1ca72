/*
 * Connects the Android print framework to an enterprise print directory. When a job is queued,
 * onPrintJobQueued finds the chosen printer in the stored service list and copies the job's
 * document into a PDF in the external cache on a background task. printWithEnterprise then submits
 * a JobCreationOperation and completes or fails the PrintJob from its result. Printer discovery is
 * handled by HPPrinterDiscoverySession, which is given this service. The enterpriseDirectory and
 * selectedService fields are rewritten for every job, so the background tasks work from final
 * local copies instead.
 */
package com.hp.eprint.ppl.client.printframework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import androidx.core.app.NotificationCompat;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.job.JobCreationOperation;
import com.hp.eprint.ppl.client.operations.job.JobEnvelope;
import com.hp.eprint.ppl.client.services.JobProcessorService;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HPPrintService extends PrintService {

    /**
     * Target of callEnterprise's send intent; setPackage limits delivery to this one application.
     */
    public static final String ENTERPRISE_PACKAGE = "com.hp.eprint.ppl.client";

    /**
     * Enterprise directory last read from ApplicationData; its id scopes the service lookup.
     */
    private Directory enterpriseDirectory;

    /**
     * Service matched for the most recently queued job; null means its printer id matched nothing.
     */
    private Service selectedService;

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        // A new session is created for each framework request and gets this service so it can
        // build PrinterIds with generatePrinterId.
        return new HPPrinterDiscoverySession(this);
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        // Cancellation is only logged; no running copy or upload task is stopped.
        Log.d("PRINT PLUGIN", "onRequestCancelPrintJob");
    }

    @Override
    protected void onPrintJobQueued(final PrintJob printJob) {
        Log.d("PRINT PLUGIN", "onPrintJobQueued");

        // Marks the job started before the copy and upload begin, so the later complete or fail
        // acts on a started job.
        printJob.start();

        ApplicationData applicationData = ApplicationData.getInstance();

        // Both fields are overwritten by each queued job, so printWithEnterprise is handed this
        // job's own.
        enterpriseDirectory = applicationData.getDirectoryList().getEnterpriseDirectory();

        // The local id was set during discovery from the service id, so it is looked up here
        // together with the enterprise directory id.
        PrinterId printerId = printJob.getInfo().getPrinterId();

        selectedService = applicationData.getServiceList()
                .get(printerId.getLocalId(), enterpriseDirectory.getId());

        // A printer id with no matching service ends the job here, before any file is written.
        if (selectedService == null) {
            printJob.fail("Printer not found, sorry.");
            return;
        }

        final Directory jobDirectory = enterpriseDirectory;
        final Service jobService = selectedService;

        new AsyncTask<Void, Void, Boolean>() {
            private FileInputStream fis;
            File file;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the last path segment of the document name is kept, so "a/b/report" becomes
                // report.pdf in the external cache directory; two jobs with the same name write to
                // the same file.
                String documentName = new File(printJob.getDocument().getInfo().getName()).getName();
                file = new File(HPPrintService.this.getExternalCacheDir(), documentName + ".pdf");

                // Opened on the main thread in onPreExecute, then read and closed on the pool
                // thread in doInBackground.
                fis = new FileInputStream(printJob.getDocument().getData().getFileDescriptor());
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;
                FileOutputStream fos = null;
                // success becomes true only after the whole copy; a failed close sets it back to
                // false, so a file whose close failed is never uploaded.
                try {
                    fos =  new FileOutputStream(file);
                    copyStream(fis, fos);
                    success = true;
                } catch (IOException e) {
                    Log.d(Constants.LOG_TAG, "Error while creating file::" + e.getMessage());
                } finally {
                    try {
                        fis.close();
                        if(fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                return success;
            }
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if(success) {
                    // Runs on the main thread, where printWithEnterprise starts the next
                    // background task.
                    printWithEnterprise(file, printJob, jobDirectory, jobService);
                } else {
                    printJob.fail("Not able to write file to disk... Make sure you have enough space and try again.");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Wraps the PDF as the only printable item, runs a JobCreationOperation off the main thread
     * and maps its result onto the PrintJob.
     */
    private void printWithEnterprise(File file, final PrintJob job, final Directory directory, final Service service) {
        ArrayList<PrintableData> printableDataList = new ArrayList<PrintableData>();
        printableDataList.add(new PrintableData(file, "application/pdf"));
        final PrintableDataContext pdc = new PrintableDataContext();
        pdc.setPrintableDataList(printableDataList);

        new AsyncTask<Void, Void, OperationResult<JobEnvelope>>() {
            @Override
            protected OperationResult<JobEnvelope> doInBackground(Void... params) {
                try {
                    JobCreationOperation operation = new JobCreationOperation(directory, service, pdc);

                    // Interruption, or any exception thrown by the operation and surfaced by get()
                    // as ExecutionException, leaves the result null.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // get() blocks this background thread until the operation returns.
                    return executor.submit(new JobOperationCallable(operation)).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(OperationResult<JobEnvelope> jobOperationResult) {
                // Null result gives a generic failure; HTTP 201 completes the job; any other code
                // fails it with the envelope header's status message, or the generic text when
                // envelope, header or status is missing.
                if (jobOperationResult == null) {
                    job.fail("Job could not be created.");
                } else if (jobOperationResult.getHttpCode() == 201) {
                    // Only the first job in the response body is handed to JobProcessorService,
                    // along with the same PrintableDataContext that was uploaded.
                    JobProcessorService.addJob(jobOperationResult.getEnvelope().getBody().getJobs().get(0), pdc);
                    job.complete();
                } else if (jobOperationResult.getEnvelope() == null || jobOperationResult.getEnvelope().getHeader() == null
                        || jobOperationResult.getEnvelope().getHeader().getStatus() == null) {
                    job.fail("Job could not be created.");
                } else {
                    job.fail("Job failed with the following message: " + jobOperationResult.getEnvelope().getHeader().getStatus().getMessage());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the PDF URI to ENTERPRISE_PACKAGE; FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from a Service, not from an Activity.
     */
    private void callEnterprise(Uri uri) {
        Intent target = new Intent(Intent.ACTION_SEND);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.setPackage(ENTERPRISE_PACKAGE);
        target.putExtra(Intent.EXTRA_STREAM, uri);
        target.setType("application/pdf");

        // When no activity in that package accepts the intent, nothing is started and no error is
        // raised.
        if (target.resolveActivity(getPackageManager()) != null) {
            startActivity(target);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so a 2500-byte document takes reads of
     * 1024, 1024 and 452; neither stream is closed here, the caller closes them.
     */
    private void copyStream(InputStream source, OutputStream target) throws IOException {
        byte[] buf = new byte[1024];
        int length;
        while ((length = source.read(buf)) != -1) {
            target.write(buf, 0, length);
        }
    }

    /**
     * Adapts an operation for executor submission; call runs it through the OperationProcessor
     * singleton, and anything it throws reaches get() as ExecutionException.
     */
    private class JobOperationCallable implements Callable<OperationResult<JobEnvelope>> {
        private OperationBase<JobEnvelope> op;

        private JobOperationCallable(OperationBase<JobEnvelope> op) {
            this.op = op;
        }

        @Override
        public OperationResult<JobEnvelope> call() throws Exception {
            return OperationProcessor.getInstance().process(op);
        }
    }

    /**
     * Builds an auto-cancelling notification with sound, vibration and lights.
     */
    private void createNotification(long jobId) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        int smallIcon = R.drawable.icon;

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setWhen(jobId)
                .setContentText("Click Here to go more details")
                .setContentTitle("Job printed")
                .setAutoCancel(true)
                .setTicker("Job printed")
                .setLargeIcon(largeIcon)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS);
        Notification notification = builder.build();

        // jobId serves both as the setWhen time and, cast to int, as the notification id, so a
        // later call with the same jobId replaces the earlier notification; the cast keeps only
        // the low 32 bits.
        notificationManager.notify((int) jobId, notification);
    }

}
