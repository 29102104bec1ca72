/*
 * Names how job content reaches the server, with the number sent for it; HTTP, the only mode, maps
 * to 0.
 */
package com.hp.eprint.ppl.client.data.job;

/**
 * How the server gets a job's content: uploaded over HTTP.
 */
public enum DeliveryMode {
    HTTP(0);

    private final int code;

    DeliveryMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
