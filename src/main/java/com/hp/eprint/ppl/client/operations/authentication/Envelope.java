/*
 * Response envelope used by the authentication operations; adds nothing to EnvelopeBase.
 */
package com.hp.eprint.ppl.client.operations.authentication;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

public class Envelope extends EnvelopeBase {	
}
