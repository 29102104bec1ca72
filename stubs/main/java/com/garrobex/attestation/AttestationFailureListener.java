package com.garrobex.attestation;

/**
 * Stand-in for the attestation plug-in library's API: the failure for a nonce.
 */
public interface AttestationFailureListener {

    void onFailure(byte[] nonce, Exception exception);
}
