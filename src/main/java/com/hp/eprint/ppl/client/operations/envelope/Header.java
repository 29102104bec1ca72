package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * This class represents the response object "Header" from the web service XML answers.
 *
 */
@Order (attributes = {"querytime", "version"}, elements = {"status", "general"})
@Root (name = "header", strict = false)
public class Header {
    /**
     * Default constructor.
     * This constructor will be called when a Header object comes without any information.
     */
    public Header() {
    };

    // Required, like status and the version attribute: a header missing any of them fails to
    // parse. Querytime is the only optional member, so only its getter may return null.
    @Element
    private General general;
    @Attribute (required = false)
    private String querytime;
    @Element
    private Status status;
    @Attribute
    private String version;

    public String getQuerytime() {
        return querytime;
    }

    public void setQuerytime(String querytime) {
        this.querytime = querytime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public General getGeneral() {
        return general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

}
