package com.garrobex.attestation.playServices;

import android.content.Context;

/**
 * Stand-in for the attestation plug-in library's API: whether Play services can attest.
 */
public interface AttestationPlayServices {

    boolean isPlayServicesAvailable(Context context);
}
