/*
 * Holds the user's jobs from XML and merges later server replies into them by job id. update
 * replaces the job with the same id in place, or inserts a new job at the front. updateStatus
 * changes only the state of a job already listed. get, update, updateStatus and remove all lock on
 * the list object, so these calls do not interleave.
 */
package com.hp.eprint.ppl.client.data.job;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's print jobs, newest first once sorted.
 */
@Root(name = "jobs", strict = false)
public class JobList {

    @ElementList(inline = true, required = false, entry = "job")
    private ArrayList<Job> jobs = new ArrayList<Job>();

    public List<Job> getJobs() {
        return jobs;
    }

    /** The job with that id, or null. */
    public synchronized Job get(String id) {
        for (Job job : jobs) {
            // A job with a null id never matches, not even when null is asked for.
            if (job.getId() != null && job.getId().equals(id)) {
                return job;
            }
        }
        return null;
    }

    /** Adds the jobs, each in place of the one with its id. */
    public void addAll(JobList list) {
        if (list != null) {
            for (Job job : list.getJobs()) {
                // Each job goes through update: ids already present keep their place, and new ones
                // go to the front, so the last new job ends up first.
                update(job);
            }
        }
    }

    public synchronized void remove(Job job) {
        jobs.remove(job);
    }

    /** Puts the job in place of the one with its id, or adds it first. */
    public synchronized void update(Job job) {
        // get is synchronized too; the lock is reentrant, so calling it while holding the lock is
        // allowed.
        Job old = get(job.getId());
        if (old == null) {
            jobs.add(0, job);
        } else {
            // Job does not override equals, so indexOf finds old by reference, which works because
            // old came from this list.
            jobs.set(jobs.indexOf(old), job);
        }
    }

    /** Gives the listed job with that id the given job's state. */
    public synchronized void updateStatus(Job job) {
        Job old = get(job.getId());
        // A job whose id is not listed is ignored, not added.
        if (old != null) {
            if (old.getStatus() == null) {
                // When the listed job has no status object, the whole new job takes its place.
                update(job);
            } else {
                // Otherwise the existing status object is kept and only its value changes, so the
                // rest of the listed job stays as it was.
                old.getStatus().setJobStatus(job.getStatus().getJobStatus());
            }
        }
    }
}
