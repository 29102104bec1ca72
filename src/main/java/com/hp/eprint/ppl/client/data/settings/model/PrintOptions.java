/*
 * Reads the settings element sent for an enterprise directory, keeping only its directory
 * attribute as a string. Being Serializable with a fixed serialVersionUID, it can pass through
 * Java serialization.
 */
package com.hp.eprint.ppl.client.data.settings.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The print options an enterprise directory offers, as the server sends them.
 */
@Root(name = "settings", strict = false)
public class PrintOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    private String directory;

    /** The id of the directory these options belong to. */
    public String getDirectory() {
        return directory;
    }
}
