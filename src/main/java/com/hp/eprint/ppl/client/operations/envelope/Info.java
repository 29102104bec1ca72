/*
 * Maps an info element with optional type and data children. A missing child leaves its field
 * null, and, since parsing is not strict, elements the class does not name are ignored.
 */
package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Extra information of an answer: a type code and its data (a new user tag, for instance).
 */
@Root(name = "info", strict = false)
public class Info {

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
