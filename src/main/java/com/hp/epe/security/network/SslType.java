/*
 * Probe outcomes, from trusted HTTPS through plain HTTP to failure, which fulfillSslState maps to
 * saved states.
 */
package com.hp.epe.security.network;

/**
 * Types of supported sslState
 *
 */
public enum SslType {
    https_trusted,
    https_self_signed,
    https_hostname_does_not_match,
    https_certificate_invalid, //TODO: separate between invalid and expired as root cause?

    http,
    could_not_connect,
    unknown
}
