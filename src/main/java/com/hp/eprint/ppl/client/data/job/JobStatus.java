/*
 * Lists a job's states by the names that the status text in Job maps to. They run from creation
 * through upload and processing to the final states.
 */
package com.hp.eprint.ppl.client.data.job;

/**
 * The state of a print job on the server. READY, CANCELLED, DENIED and ABORTED are final;
 * CONNECTION_ERROR is set on the device when the job can no longer be followed.
 */
public enum JobStatus {
    CREATED, UPLOADED, PROCESSING, READY, CANCELLED, DENIED, ABORTED, CONNECTION_ERROR
}
