/*
 * Holds the HTTP code, headers and parsed envelope that OperationBase.setResponse stores for one
 * answer.
 */
package com.hp.eprint.ppl.client.operations;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;
import com.solmetro.gd.apache.http.Header;

/**
 * What the server answered to an operation: the HTTP code, the headers and the parsed body.
 */
public class OperationResult<T extends EnvelopeBase> {

    private int httpCode;
    private Header[] headers;
    private T envelope;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    /** The parsed body, or null when there was none or it could not be read. */
    public T getEnvelope() {
        return envelope;
    }

    public void setEnvelope(T envelope) {
        this.envelope = envelope;
    }

    /** False when the server refused the user's credentials (401 or 403). */
    public boolean isAuthorized() {
        // Only those two codes count. A code never set stays 0 and counts as authorized, as does
        // 500.
        return httpCode != 401 && httpCode != 403;
    }
}
