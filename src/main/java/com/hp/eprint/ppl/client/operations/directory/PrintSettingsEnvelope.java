/*
 * Response envelope for print settings, wrapping an optional body of print options.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class PrintSettingsEnvelope extends EnvelopeBase {

	/**
	 * Optional, so a response without a body parses and getBody returns null.
	 */
	@Element(required = false)
	PrintSettingsEnvelopeBody body;

	public PrintSettingsEnvelopeBody getBody() {
		return body;
	}

	public void setBody(PrintSettingsEnvelopeBody body) {
		this.body = body;
	}

}
