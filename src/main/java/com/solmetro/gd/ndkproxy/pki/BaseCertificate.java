package com.solmetro.gd.ndkproxy.pki;

/**
 * A certificate of the container, as the native library hands it over.
 */
public class BaseCertificate {
}
