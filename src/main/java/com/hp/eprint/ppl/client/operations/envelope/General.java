package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 *
 * This class represents the response object "General" from the web service XML answers.
 *
 */
@Order (elements = {"info", "secure"})
@Root (name = "general", strict = false)
public class General {
    /**
     * Default constructor.
     * This constructor will be called when general object comes without any information.
     */
    public General() {
    };

    // Both children are optional, so getInfo and getSecure return null when the general element is
    // empty or leaves either one out.
    @Element (required = false)
    private Info info;
    @Element (required = false)
    private Secure secure;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Secure getSecure() {
        return secure;
    }

    public void setSecure(Secure secure) {
        this.secure = secure;
    }

}
