package com.solmetro.gd.icc;

/**
 * Receives the replies to the requests that GDServiceClient sends.
 */
public interface GDServiceClientListener {
}
