package com.garrobex.attestation;

/**
 * Stand-in for the attestation plug-in library's API: the report for a nonce.
 */
public interface AttestationSuccessListener {

    void onSuccess(byte[] nonce, String report);
}
