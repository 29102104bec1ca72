/*
 * Response envelope for service searches. The body element is optional, so getBody returns null
 * when the XML has none.
 */
package com.hp.eprint.ppl.client.operations.service;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class ServiceRetrievalEnvelope extends EnvelopeBase {

	@Element(required=false)
	private ServiceRetrievalEnvelopeBody body;

	public ServiceRetrievalEnvelopeBody getBody() {
		return body;
	}

	public void setBody(ServiceRetrievalEnvelopeBody body) {
		this.body = body;
	}	
	
}
