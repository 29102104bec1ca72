package com.hp.eprint.ppl.client.operations.job;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

/**
 * This class is intended to be used for parsing the content of the Job operation results.
 * On each operation resolution, this Job envelope will be used in order to obtain response data
 * obtained from the operation itself. Use This instance every time a new operation and payload of this type
 * will be received.
 *
 */
public class JobEnvelope extends EnvelopeBase {
    /**
     * The body is optional, so getBody returns null for responses that carry only the header
     * EnvelopeBase requires.
     */
    @Element (required = false)
    private JobEnvelopeBody body;

    public JobEnvelopeBody getBody() {
        return body;
    }

    public void setBody(JobEnvelopeBody body) {
        this.body = body;
    }
}
