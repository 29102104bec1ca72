/*
 * Response envelope for a directory fetch, wrapping an optional body of directories.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class DirectoryFetchEnvelope extends EnvelopeBase {

	/**
	 * Optional, so a response without a body parses and getBody returns null.
	 */
	@Element(required = false)
	private DirectoryFecthEnvelopeBody body;
	
	public DirectoryFecthEnvelopeBody getBody() {
		return body;
	}

	public void setBody(DirectoryFecthEnvelopeBody body) {
		this.body = body;
	}
}
