package com.hp.eprint.ppl.client.data.job;

/**
 * Whether the user accepted the directory's disclaimers for a job.
 */
public enum DisclaimerAcceptance {
    NOT_ACCEPTED(0), ACCEPTED(1);

    private final int code;

    DisclaimerAcceptance(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
