package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Root;

/**
 * The secure part of an answer's general block; the application reads nothing from it.
 */
@Root(name = "secure", strict = false)
public class Secure {
}
