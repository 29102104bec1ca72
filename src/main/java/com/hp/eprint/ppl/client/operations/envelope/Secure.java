package com.hp.eprint.ppl.client.operations.envelope;

import org.simpleframework.xml.Root;

/**
 * Marks an answer that was sent over a secure channel; it carries nothing the application reads.
 */
@Root(name = "secure", strict = false)
public class Secure {
}
