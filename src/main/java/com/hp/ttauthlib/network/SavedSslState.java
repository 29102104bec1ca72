/*
 * Outcomes of checking a server's TLS certificate; ServerSslState stores one and decides from it
 * whether to test again.
 */
package com.hp.ttauthlib.network;

/**
 * What was decided about trusting a server's TLS certificate.
 */
public enum SavedSslState {
    user_allowed_once,
    user_allowed_always,
    server_trusted_no_prompt,
    server_hostname_mismatch,
    server_untrusted_requires_prompt,
    could_not_connect
}
