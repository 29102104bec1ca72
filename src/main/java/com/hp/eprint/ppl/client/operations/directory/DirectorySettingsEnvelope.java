/*
 * Response envelope for directory settings, wrapping an optional settings body.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class DirectorySettingsEnvelope extends EnvelopeBase {
	/**
	 * Optional, so a response without a body parses and getBody returns null.
	 */
	@Element(required = false)
	private DirectorySettingsEnvelopeBody body;

	public DirectorySettingsEnvelopeBody getBody() {
		return body;
	}

	public void setBody(DirectorySettingsEnvelopeBody body) {
		this.body = body;
	}
}
