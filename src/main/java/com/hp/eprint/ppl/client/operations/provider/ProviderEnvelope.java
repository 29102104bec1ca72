/*
 * Response envelope for the provider operation. It adds to EnvelopeBase one body element that
 * Simple XML treats as required when it deserializes.
 */
package com.hp.eprint.ppl.client.operations.provider;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class ProviderEnvelope extends EnvelopeBase {

	@Element
	private ProviderEnvelopeBody body;

	public ProviderEnvelopeBody getBody() {
		return body;
	}

	public void setBody(ProviderEnvelopeBody body) {
		this.body = body;
	}

	
	
}
