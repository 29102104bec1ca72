/*
 * Carries the user's acceptance of a directory's disclaimers as a number for the server; ACCEPTED,
 * the only value, is 1.
 */
package com.hp.eprint.ppl.client.data.job;

/**
 * The user's acceptance of the directory's disclaimers for a job.
 */
public enum DisclaimerAcceptance {
    ACCEPTED(1);

    private final int code;

    DisclaimerAcceptance(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
