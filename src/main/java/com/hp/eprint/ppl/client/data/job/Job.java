/*
 * Maps a job element from the server's XML: an id attribute, the creation time, the target
 * directory, the printer wrapped in a services element, and the state as a status element's text.
 * totalSize and totalSent are the only fields with setters, so upload progress can be recorded on
 * the object. compareTo orders jobs by creation time, oldest first.
 */
package com.hp.eprint.ppl.client.data.job;

import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.service.Service;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A print job, as the server describes it, with the upload counters kept on the device.
 * Jobs sort by creation time.
 */
@Root(name = "job", strict = false)
public class Job implements Comparable<Job> {

    @Attribute(required = false)
    private String id;

    @Element(required = false)
    private long created;

    @Element(required = false)
    private Directory directory;

    @Element(required = false)
    private Services services;

    @Element(required = false)
    private Status status;

    @Element(required = false)
    private long totalSize;

    @Element(required = false)
    private long totalSent;

    public String getId() {
        return id;
    }

    public long getCreated() {
        return created;
    }

    public Directory getDirectory() {
        return directory;
    }

    public Services getServices() {
        return services;
    }

    /**
     * Gives null when the services element is absent, so callers need not check the wrapper
     * themselves.
     */
    public Service getService() {
        return services == null ? null : services.getService();
    }

    public Status getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSent() {
        return totalSent;
    }

    public void setTotalSent(long totalSent) {
        this.totalSent = totalSent;
    }

    @Override
    public int compareTo(Job other) {
        // Compares the longs directly instead of subtracting and casting to int, which could
        // overflow for far-apart times. For example, created 5 against 9 gives -1, so the older
        // job sorts first.
        return created < other.created ? -1 : (created == other.created ? 0 : 1);
    }

    /** The printer a job goes to. */
    @Root(name = "services", strict = false)
    public static class Services {

        @Element(required = false)
        private Service service;

        public Service getService() {
            return service;
        }

        public void setService(Service service) {
            this.service = service;
        }
    }

    /** The job's state, as the element's text. */
    @Root(name = "status", strict = false)
    public static class Status {

        /**
         * Simple XML turns the element's text into the enum constant of that name; for example,
         * <status>READY</status> gives JobStatus.READY.
         */
        @Text(required = false)
        private JobStatus jobStatus;

        public JobStatus getJobStatus() {
            return jobStatus;
        }

        public void setJobStatus(JobStatus jobStatus) {
            this.jobStatus = jobStatus;
        }
    }
}
