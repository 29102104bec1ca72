/*
 * Response envelope for the sync operation. Its body element is optional, so getBody can return
 * null.
 */
package com.hp.eprint.ppl.client.operations.sync;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

import org.simpleframework.xml.Element;

public class SyncEnvelope extends EnvelopeBase {

	@Element(required=false)
	private SyncEnvelopeBody body;

	public SyncEnvelopeBody getBody() {
		return body;
	}

	public void setBody(SyncEnvelopeBody body) {
		this.body = body;
	}
	
}
