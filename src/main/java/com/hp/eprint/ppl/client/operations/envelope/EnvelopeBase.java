package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Base class for modeling the XML response of the current web service operation.
 *
 */
@Root(name = "response", strict = false)
public abstract class EnvelopeBase {

    /**
     * Required by the parser: a response without a header element fails to deserialize. Subclasses
     * add their own body element next to it.
     */
    @Element
    private Header header;

    /**
     * Sets the Header in the response of the current web service operation.
     * @param header
     */
    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Gets the Header contained in the response of the current web service operation.
     * @return Header
     */
    public Header getHeader() {
        return header;
    }
}
