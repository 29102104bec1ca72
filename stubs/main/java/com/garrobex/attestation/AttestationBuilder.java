package com.garrobex.attestation;

import android.content.Context;

import java.util.logging.Logger;

/**
 * Stand-in for the attestation plug-in library's API (the library is not here; the SDK looks for
 * it by reflection): makes the client.
 */
public interface AttestationBuilder {

    AttestationBuilder setLogger(Logger logger);

    AttestationClient createClient(Context context);
}
