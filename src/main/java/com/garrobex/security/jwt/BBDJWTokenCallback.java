/*
 * A one-method listener, so a caller can pass a lambda to receive the outcome of a token request.
 */
package com.garrobex.security.jwt;

/**
 * Receives the result of BBDJWTokenCallbackHandler.getEIDToken: the token, or null, with the
 * status and the native error code.
 */
public interface BBDJWTokenCallback {

    void BBDJWTCallback(String token, BBDJWTokenCallbackHandler.BBDJWTStatus status, int error);
}
