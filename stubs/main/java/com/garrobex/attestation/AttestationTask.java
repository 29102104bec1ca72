package com.garrobex.attestation;

/**
 * Stand-in for the attestation plug-in library's API: the pending result of an attestation.
 */
public interface AttestationTask {

    AttestationTask addOnSuccessListener(AttestationSuccessListener listener);

    AttestationTask addOnFailureListener(AttestationFailureListener listener);
}
