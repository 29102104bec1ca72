/*
 * Maps one setting element with optional name and value attributes to a read-only pair; either
 * stays null when its attribute is missing.
 */
package com.hp.eprint.ppl.client.data.settings;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One setting of a directory: a name and its value.
 */
@Root(name = "setting", strict = false)
public class Settings {

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
