/*
 * Maps an item element to its optional id attribute, which is null when the attribute is absent.
 */
package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of an item list, known by its id.
 */
@Root(name = "item", strict = false)
public class Item {

    @Attribute(required = false)
    private String id;

    public String getId() {
        return id;
    }
}
