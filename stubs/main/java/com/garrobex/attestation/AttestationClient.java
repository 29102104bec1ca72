package com.garrobex.attestation;

/**
 * Stand-in for the attestation plug-in library's API: attests a nonce.
 */
public interface AttestationClient {

    AttestationTask attest(byte[] nonce);
}
