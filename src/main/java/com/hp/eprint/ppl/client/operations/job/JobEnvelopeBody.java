package com.hp.eprint.ppl.client.operations.job;

import com.hp.eprint.ppl.client.data.job.Job;

import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class is intended to be used for modeling the Body content
 * within the envelope of Job operations response objects.
 * Use this class within the current JobEnvelope.
 *
 */
@Root
public class JobEnvelopeBody {
    /**
     * Not inline: jobs are read from a wrapping jobs element. The field stays null when that
     * element is absent.
     */
    @ElementList (required = false)
    private Vector<Job> jobs;

    public void setJobs(Vector<Job> jobs) {
        this.jobs = jobs;
    }

    public Vector<Job> getJobs() {
        return jobs;
    }
}
