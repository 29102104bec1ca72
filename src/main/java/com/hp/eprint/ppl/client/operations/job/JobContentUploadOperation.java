package com.hp.eprint.ppl.client.operations.job;

import android.content.Intent;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.core.networking.multipart.MultipartEntity;
import com.hp.eprint.ppl.client.core.networking.multipart.parts.EncodedParametersPart;
import com.hp.eprint.ppl.client.core.networking.multipart.parts.InputStreamPart;
import com.hp.eprint.ppl.client.core.networking.multipart.parts.Part;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.PrintSettings;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the possible operation related to Job content upload.
 * This operation is intended to allow upload details to be used properly.
 *
 */
public class JobContentUploadOperation extends OperationBase<JobEnvelope> {
    private Job job;
    private MultipartEntity entity;
    private PrintableDataContext printableDataContext;
    private PrintSettings settings;
    private boolean aborted;

    /**
     * Creates a JobContentUploadOperation instance.
     * which allows upload job processes to be performed.
     * @param job
     *        Instance of job holding all the required details related to the Upload operation
     * @param printableDataContext
     *        A context holding all printable data related details.
     */
    public JobContentUploadOperation(Job job, PrintableDataContext printableDataContext) {
        // Directory and service are read from the job once here; a later setJob does not change
        // them. Call getRequestEntity once per upload, because every call adds the part sizes to
        // the job's total size again.
        this.job = job;
        this.printableDataContext = printableDataContext;

        directory = job.getDirectory();
        service = job.getService();
    }

    /**
     * Aborts the current JobContentUploadOperation if that is currently being performed.
     */
    public void abort() {
        // The entity exists only after getRequestEntity has run. Aborting before that only sets
        // the flag, which callers read through isAborted.
        if (entity != null) {
            // Abort every part of the entity so that none of them keeps uploading.
            for (Part part : entity.getParts()) {
                part.abort();
            }
        }
        this.aborted = true;
    }

    /**
     * States if the current JobContentUploadOperation was aborted.
     * @return
     */
    public boolean isAborted() {
        return this.aborted;
    }

    @Override
    public String getUrl() {
        return "/job/" + job.getId();
    }

    @Override
    public OperationMethod getMethod() {
        return OperationMethod.POST;
    }

    @SuppressWarnings ("deprecation")
    @Override
    public HttpEntity getRequestEntity() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        StringBuffer sbSettings = new StringBuffer();

        // Append the content of the settings into the payload of the resulted entity.
        if (settings != null) {
            // Six positional, comma-separated values: copies, color, quality, duplex, media size,
            // orientation. Keep this order, because the values are told apart only by position.
            sbSettings.append(settings.getNumberOfCopies()).append(',').append(settings.getColorType()).append(',').append(settings.getPrintQuality()).append(',').append(settings.getDuplex()).append(',').append(settings.getMediaSize()).append(',').append(settings.getOrientationType());

            params.add(new BasicNameValuePair("settings", sbSettings.toString()));
        }

        // A new entity is built on each call and kept in the field so that abort can reach its
        // parts.
        entity = new MultipartEntity(Charset.defaultCharset());

        entity.setDataSentListener(new MultipartEntity.DataSentListener() {
            @Override
            public void onDataSent(int numBytes) {
                // The job is looked up by id in the shared job list, not through this.job, so the
                // listed job's counters are the ones that move.
                Job jobAux = ApplicationData.getInstance().getJobList().get(job.getId());
                if (jobAux != null) {

                    long aux = jobAux.getTotalSent();
                    // The part sizes were added to this.job, which need not be the listed object.
                    long totalSize = job.getTotalSize();
                    // numBytes is treated as the running total sent. It must differ from the last
                    // stored total by at least 1 percent of the total size. With 10,000 bytes, a
                    // change of 99 gives 9900/10000 = 0 and 100 gives 1. The stored total moves
                    // only on a broadcast, so smaller steps add up.
                    if (totalSize > 0 && (Math.abs(numBytes - aux) * 100 / totalSize) >= 1) {
                        // Update because progress has changed by at least 1 percent.
                        jobAux.setTotalSize(totalSize);
                        jobAux.setTotalSent(numBytes);
                        Intent intent = new Intent();
                        // The intent carries no extras, so receivers must read progress from the
                        // job list themselves.
                        intent.setAction("com.hp.eprint.ppl.client.intent.action.JOB_PROGRESS_CHANGED");
                        ApplicationData.getInstance().getApplicationContext().sendBroadcast(intent);
                    }
                } else {
                    Log.e(Constants.LOG_TAG, "JobContentUploadOperation.getRequestEntity().new DataSentListener() {...}:onDataSent jobAux is NULL ");
                }
            }
        });

        // Append all the information related to printableData objects (used for print).
        try {
            // The settings part comes first, and only when settings were set. An encoding failure
            // just leaves it out.
            if (params.size() > 0) {
                entity.addPart(new EncodedParametersPart(params, Charset.defaultCharset()));
            }
        } catch (UnsupportedEncodingException e) {
            Log.d(Constants.LOG_TAG, "JobContentUploadOperation::getRequestEntity " + e.getMessage());
        }

        for (int i = 0; i < printableDataContext.getPrintableDataList().size(); i++) {
            // For enterprise directories, an item with an alternative file uploads that file
            // instead, as message/rfc822 with the file length as its size. If the file cannot be
            // opened, the item is skipped with an error log and is not counted in the total size.
            if (directory.getType().equals("ENTERPRISE") && ((PrintableData) printableDataContext.getPrintableDataList().get(i)).hasAlternativeFileForEnterprise()) {
                Log.d(Constants.LOG_TAG, "JobContentUploadOperation::getRequestEntity - Creating multipart for alternative part.");
                try {
                    InputStreamPart jobPart = new InputStreamPart(((PrintableData) printableDataContext.getPrintableDataList().get(i)).getAlternativeFileForEnterprise().getName(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getAlternativeFileForEnterprise().length(), new FileInputStream(((PrintableData) printableDataContext.getPrintableDataList().get(i)).getAlternativeFileForEnterprise()), "message/rfc822");
                    entity.addPart(jobPart);
                    this.job.setTotalSize(this.job.getTotalSize() + jobPart.getSize());
                } catch (FileNotFoundException e) {
                    Log.e(Constants.LOG_TAG, "JobContentUploadOperation::getRequestEntity - Not able to get alternative file stream.");
                }
            } else {
                InputStreamPart jobPart;
                // A null or empty content type uses the constructor that takes none.
                if (((PrintableData) printableDataContext.getPrintableDataList().get(i)).getContentType() != null && !((PrintableData) printableDataContext.getPrintableDataList().get(i)).getContentType().equals("")) {
                    jobPart = new InputStreamPart(((PrintableData) printableDataContext.getPrintableDataList().get(i)).getName(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getSize(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getStream(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getContentType());
                } else {
                    jobPart = new InputStreamPart(((PrintableData) printableDataContext.getPrintableDataList().get(i)).getName(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getSize(), ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getStream());
                }
                entity.addPart(jobPart);
                // The total size builds up across all parts; the progress check above divides by
                // it.
                this.job.setTotalSize(this.job.getTotalSize() + jobPart.getSize());
            }
        }

        return entity;
    }

    /**
     * Sets the job related to JobContent Upload operation.
     * @param job
     */
    public void setJob(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }

    /**
     * Sets the print settings to be used when performing the current JobContentUploadOperation.
     *  It is possible to completely omit this details.
     * @param settings
     */
    public void setSettings(PrintSettings settings) {
        this.settings = settings;
    }

    public PrintSettings getSettings() {
        return settings;
    }
}
