/*
 * Maps a status element with optional code and message children, both kept as strings and null
 * when missing.
 */
package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The status of an answer: the server's code and a message for the user.
 */
@Root(name = "status", strict = false)
public class Status {

    @Element(required = false)
    private String code;

    @Element(required = false)
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
