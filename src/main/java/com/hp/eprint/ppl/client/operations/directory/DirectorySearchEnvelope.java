/*
 * Response envelope for a directory service search, wrapping an optional body of services.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class DirectorySearchEnvelope extends EnvelopeBase {

	/**
	 * Optional, so a response without a body parses and getBody returns null.
	 */
	@Element(required = false)
	private DirectorySearchEnvelopeBody body;
	
	public DirectorySearchEnvelopeBody getBody() {
		return body;
	}
	public void setBody(DirectorySearchEnvelopeBody body) {
		this.body = body;
	}
	
}
